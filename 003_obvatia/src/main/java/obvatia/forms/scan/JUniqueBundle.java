package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dto.scan.UniqueBundleDTO;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeField;
import obvatia.scan.JIDCodeLabel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Implements ActionListener only to repopulate the products table when an event comes from
 * txtShortProdDesc; all other buttons use their own anonymous listeners.
 */
public class JUniqueBundle extends JABSPresentationObject implements ActionListener
{

	// ==================================================
	// Instance variables
	// ==================================================
	private transient ABSResourceBundle res;
	
	// Create Unique
	// -------------
	JABSFaddingLabel titleUniqueBundle;
	JLabel lblFromPool;
	ABSRBBtnGroup rbFromPool;
	JABSCustomerSearchField srfCustomer;
	JABSFaddingLabel titleScanUniqueInBundle;
	JPanel panelIDCode;
	JIDCodeLabel lblIDCode;
	JIDCodeField txtPrimaryID;
	JABSFaddingLabel titlePreviousScannedIDCode;
	JLabel lblProduct;
	JABSRedisplayField txtProduct;
	JLabel lblSize;
	JABSRedisplayField txtSize;
	JLabel lblFinishingMethod;
	JABSRedisplayField txtFinishingMethod;
	JLabel lblQuantityScanned;
	JABSRedisplayField txtQuantityScanned;
	JLabel lblRequired;
	JABSSpinField sfRequired;
	JABSFaddingLabel titleUniqueBundleID;
	JABSFaddingLabel titlePreviousBundleID;
	ABSRBBtnGroup rbScanBundle;
	JPanel panelBundleID;
	JIDCodeField txtBundleID;
	JButton btnCreateBundle;
	JTextPane txtMessageArea;
	JPanel tabUnique;
	/**
	 * Number of items already scanned into the bundle being built on the first tab; zero means no
	 * bundle is in progress, which gates the first-item checks in validateUniqueItem and
	 * actionIDCodeScanned.
	 */
	int qtyScanned = 0;
	/**
	 * When true, sfRequired and sfBundleQuantity are disabled so the operator cannot change the
	 * quantity taken from product or customer data.
	 */
	boolean settingFixedQuantity;
	
	// Create Non Unique
	// -----------------
	JABSFaddingLabel titleUniqueBundleNonUnique;
	JLabel lblFromPool2;
	ABSRBBtnGroup rbFromPool2;
	JABSProductSearchField srfProduct2;
	JABSCustomerSearchField srfCustomer2;
	BundleProductsTable productsTable;
	JLabel lblBundleQuantity;
	JABSSpinField sfBundleQuantity;
	JABSFaddingLabel titleUniqueBundleID2;
	JABSFaddingLabel titlePreviousBundleID2;
	ABSRBBtnGroup rbScanBundle2;
	JABSSpinField sfQuantity;
	JPanel panelBundleID2;
	JIDCodeField txtBundleID2;
	JButton btnCreateBundle2;
	JTextPane txtMessageArea2;
	JPanel tabNonUnique;
	/**
	 * Set together with sizeID and finishingMethodID by actionSelectionNonUniqueChanged, and
	 * passed unchanged to createBundles in actionCreateBundle2, so they hold the last product row
	 * that was selected.
	 */
	long productID;						//id of selected product
	long sizeID;						//id of selected product size
	long finishingMethodID;				//id of selected product finishing method

	// Unique Bundles
	// --------------
	ABSRBBtnGroup rbShow;
	JLabel lblShowOnly;
	ABSRBBtnGroup rbShowOnly;
	JABSCustomerSearchField srfCustomer3;
	JABSDateField dfOutscanDate;
	UniqueBundlesTable uniqueBundlesTable;
	JPanel tabMaintain;
	
	JTabbedPane tabPane;
	JABSStringTextField txtShortProdDesc;

	//------------------------------------------------------
	//variables to be used in case of multiread scanners
	//------------------------------------------------------
	private boolean lav;
	/**
	 * Built only in multi-scan mode; holds the UniqueItemScanInfo of each item read into the
	 * current bundle and is cleared after create or clear.
	 */
	ScannedUniqueItemsTable scannedUITable;				//added grid with just scanned ids
	JButton btnErrorSticker;
	JButton btnClear;

	/**
	 * True when the current plant has the UNIQUEBUNDLESMULTIREAD module; combined with the
	 * workstation scanner flag to give isMultiScan.
	 */
	private boolean hasUniqueBundlesMultiRead; 
	/**
	 * Fixed once in initializeBundleUniquePool; it chooses the layout and the branch taken by
	 * almost every first-tab method.
	 */
	private boolean isMultiScan; 
	JABSRedisplayField txtMaxQuantity; 
	JLabel lblBundleQty;
	JLabel lblIDsBundle;
	/**
	 * Required bundle quantity parsed from txtMaxQuantity on the first multi-scan item, or 0 when
	 * that field is blank.
	 */
	int qtyMax;

	/**
	 * Value of the INSCANBUNDLE setting; when it is 2, items whose stay equals stayIDOutscan are
	 * refused in validateUniqueItem.
	 */
	private int settingInscanBundle;
	/**
	 * Stay ID looked up at init and compared with each scanned item's stay; it stays 0 if the
	 * lookup fails.
	 */
	private long stayIDOutscan;
	/**
	 * Value of UNIQUEBUNDLESINGLEPRODUCT; only the value 2 allows bundles of one item, lowering
	 * spin-field minimums and the green threshold in checkQuantityScanned.
	 */
	private int uniqueBundleSingleProductSystemSetting;

	// ==================================================
	// Constructors
	// ==================================================
	public JUniqueBundle()
	{
		// The next statement uses btnCreateBundle, which is only assigned through jbInit, so it
		// depends on the components having been built during this call.
		super();

		//Disable the Create The Bundle button before you scan sth
		btnCreateBundle.setEnabled(false);
		
		// If the database code cannot be read, lav keeps its previous value;
		// initializeBundleNonUniquePool makes the same check again before it uses the flag.
		try
		{
			lav = (CustomerCode.LAV.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		// The current object is an empty DTO because the mapping and persistence overrides below
		// do nothing; bundles are written through ScanMgr calls in the action methods.
		this.setCurrentObject(new UniqueBundleDTO());
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject currentObject)
	{
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(PersistentObject currentObject)
	{
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	@Override
	public PersistentObject load(long oID) throws Exception
	{
		// Always returns null; no record is loaded by ID on this screen.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception
	{
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	@Override
	public void create() throws Exception
	{
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	@Override
	public void remove() throws Exception
	{
	}

	// ==================================================
	// Public Methods
	// ==================================================
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public synchronized void actionPerformed(ActionEvent event)
	{
		// Filters the product list by the short description text only, with 0 for both customer
		// and product.
		if (event.getSource() == txtShortProdDesc)
		{
			productsTable.populate(0, 0, txtShortProdDesc.getText());
		}
		
	}

	// ==================================================
	// Protected Methods
	// ==================================================

	/**
	 * Initialization of Create Bundle from UNIQUEPOOL
	 */
	protected void initializeBundleUniquePool()
	{
		try
		{
			// If either lookup throws, the flag keeps its current value, which is false for a
			// fresh field.
			settingFixedQuantity = ProxyAppServer.getInstance().getBooleanSettingValue("UNIQUEBUNDLEFIXEDQUANTITY");
			hasUniqueBundlesMultiRead = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UNIQUEBUNDLESMULTIREAD");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		// The default is set before the read, so a failed read leaves 1 and the outscan-stay check
		// in validateUniqueItem stays off.
		settingInscanBundle = 1;
		try {
			settingInscanBundle = ProxyAppServer.getInstance().getIntegerSettingValue("INSCANBUNDLE"); 
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("msgErrSystemSetting")+" INSCANBUNDLE");
		}

		try {
			// The resulting stay ID is compared with every scanned item's stay in
			// validateUniqueItem; on failure it stays 0.
			stayIDOutscan = ProxyAppServer.getInstance().getAppServerMgr().getStayID(1, 20, Locale.getDefault());
		} catch (Exception e2) {
			ExceptionHandler.handle(e2);
		}

		// Defaulted to 1 before the read, so a failed read keeps the two-item minimum for bundles.
		uniqueBundleSingleProductSystemSetting = 1;
		try {
			uniqueBundleSingleProductSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("UNIQUEBUNDLESINGLEPRODUCT");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") + " " + "UNIQUEBUNDLESINGLEPRODUCT");
		}

		// Multi-scan mode needs both the plant module and a multi-read scanner on this
		// workstation; if either is missing, the single-scan layout is built.
		isMultiScan  = hasUniqueBundlesMultiRead && ABSSettings.getWorkstationSettings().isMultiReadScannerAttached();

		//----------------
		//UNIQUE PANEL
		//----------------
		//from UNIQUEPOOL
		titleUniqueBundle = new JABSFaddingLabel();
		titleUniqueBundle.setText(res.getString("titleUniqueBundle_Text"));

		lblFromPool = new JLabel();
		lblFromPool.setText(res.getString("lblFromPool_Text"));
		// FromPoolRBBtnGroup reads lav in its constructor, so the option list depends on lav at
		// this moment.
		rbFromPool = (new FromPoolRBBtnGroup()).createABSRBBtnGroup();
		rbFromPool.addPropertyChangeListener(new JUniqueBundle.FromPoolChangeListener());

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setPreferredSize(new Dimension(355, 19));
		// Adds the customerRelated condition to the customer search; srfCustomer2 and srfCustomer3
		// get the same condition.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customerRelated", 2, Integer.valueOf(0), 9);
		srfCustomer.setAdditionalSelectionCriteria(sc);

		//Scan unique item in bundle
		titleScanUniqueInBundle = new JABSFaddingLabel();
		titleScanUniqueInBundle.setText(res.getString("titleScanUniqueInBundle_Text"));
		lblIDCode = new JIDCodeLabel();
		lblIDCode.setText(res.getString("lblIDCode_Text"));
		
		//Initialize txtIDCode based on multiread attached or not
		if (!isMultiScan) {
			txtPrimaryID = new JIDCodeField();
		} else {
			txtPrimaryID = new JIDCodeField(JIDCodeField.isTCPIPCommunication());
		}		

		try
		{	
			// Loads the business unit's unique-ID configurations of category 1 for the item field;
			// the two bundle-ID fields load category 4 instead.
			txtPrimaryID.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 1) );

		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		// In multi-scan mode the item field is hidden and not added to panelIDCode, and the panel
		// itself is left out of the multi-scan layout.
		if (isMultiScan) {
			txtPrimaryID.setVisible(false);
		}

		panelIDCode = new JPanel();
		if (!isMultiScan) {

			panelIDCode.add(lblIDCode);
			panelIDCode.add(txtPrimaryID);
		} 

		titlePreviousScannedIDCode = new JABSFaddingLabel();
		titlePreviousScannedIDCode.setText(res.getString("titlePreviousScannedIDCode_Text") + " ");

		//Scanned id's info
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text1"));
		txtProduct = new JABSRedisplayField();
		// The three description fields are short in multi-scan mode because they share one row in
		// panelDetails there.
		txtProduct.setPreferredSize(!isMultiScan ? ABSGridBagPanel.LONG_FIELD: ABSGridBagPanel.SHORT_FIELD);
		lblProduct.setLabelFor(txtProduct);
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text1"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(!isMultiScan ? ABSGridBagPanel.LONG_FIELD: ABSGridBagPanel.SHORT_FIELD);
		lblSize.setLabelFor(txtSize);
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text1"));
		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(!isMultiScan ? ABSGridBagPanel.LONG_FIELD: ABSGridBagPanel.SHORT_FIELD);
		lblFinishingMethod.setLabelFor(txtFinishingMethod);
		lblQuantityScanned = new JLabel();
		lblQuantityScanned.setText(res.getString("lblQuantityScanned_Text"));
		txtQuantityScanned = new JABSRedisplayField();
		txtQuantityScanned.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblRequired = new JLabel();
		lblRequired.setText(res.getString("lblRequired_Text"));
		sfRequired = new JABSSpinField();
		// A required quantity must be between 2 (1 when UNIQUEBUNDLESINGLEPRODUCT is 2) and 999.
		sfRequired.setMinMaxValues(uniqueBundleSingleProductSystemSetting == 2 ? 1 : 2, 999);
		// The new value is passed as both arguments, so actionMaxInventoryChanged gets no earlier
		// value from this listener.
		sfRequired.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				JABSSpinField spinField = (JABSSpinField)changeEvent.getSource();
				int newValue = spinField.getIntValue();
				actionMaxInventoryChanged(newValue, newValue);
			}
		});	
		// Multi-scan mode shows required and scanned counts side by side in 18-point text, with
		// txtMaxQuantity holding the required count instead of sfRequired.
		if (isMultiScan) {
			//special fields for qty's in case of multi read scanner
			txtQuantityScanned.setPreferredSize(new Dimension(100, 31));
			txtQuantityScanned.setFont(new Font("Dialog", 0, 18));
			txtMaxQuantity = new JABSRedisplayField();
			txtMaxQuantity.setPreferredSize(new Dimension(100, 31));
			txtMaxQuantity.setFont(new Font("Dialog", 0, 18));
			lblBundleQty = new JLabel();
			lblBundleQty.setFont(new Font("Dialog", 0, 18));
			lblBundleQty.setText(res.getString("lblBundleQty"));
			lblIDsBundle = new JLabel();
			lblIDsBundle.setFont(new Font("Dialog", 0, 18));
			lblIDsBundle.setText(res.getString("lblIDsBundle"));
			lblBundleQty.setLabelFor(txtMaxQuantity);
			lblIDsBundle.setLabelFor(txtQuantityScanned);
		}

		//Create The Bundle
		titleUniqueBundleID = new JABSFaddingLabel();
		titleUniqueBundleID.setText(res.getString("titleUniqueBundleID_Text"));

		titlePreviousBundleID = new JABSFaddingLabel();
		titlePreviousBundleID.setText(res.getString("titlePreviousBundleID_Text") + " ");

		// Option 1 means scan a bundle ID into txtBundleID, and option 2 means let the server
		// generate it; the second label differs from the non-unique tab's.
		rbScanBundle = (new ScanBundleRBBtnGroup(false)).createABSRBBtnGroup();
		rbScanBundle.addPropertyChangeListener(new JUniqueBundle.ScanBundleChangeListener());

		txtBundleID = new JIDCodeField();

		try
		{
			txtBundleID.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 4));
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		panelBundleID = new JPanel(new BorderLayout());
		panelBundleID.add(txtBundleID, BorderLayout.WEST);

		btnCreateBundle = new JButton();
		// The F8 hint in the label matches the key binding set up below.
		btnCreateBundle.setText(res.getString("btnCreateBundle_Text") + "(F8)");
		btnCreateBundle.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnCreateBundle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCreateBundle();
			}
		});

		AbstractAction createbundleAction = new AbstractAction("createbundle") {
			public void actionPerformed(ActionEvent e) {
				actionCreateBundle();
			};
		};
		// F8 is bound on key release for the whole focused window, and the action calls
		// actionCreateBundle just as a click does.
		btnCreateBundle.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "createbundle");
		btnCreateBundle.getActionMap().put(createbundleAction.getValue(Action.NAME), createbundleAction);
		txtMessageArea = new JTextPane();
		txtMessageArea.setEditable(false);
		txtMessageArea.setFont(ABSScanSettings.MESSAGE_FONT);

		// Centred bold paragraph style built from ABSScanSettings.MESSAGE_FONT, with 10 points of
		// space above each paragraph.
		SimpleAttributeSet set = new SimpleAttributeSet(txtMessageArea.getCharacterAttributes());
		StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
		StyleConstants.setBold(set, true);
		StyleConstants.setFontFamily(set, ABSScanSettings.MESSAGE_FONT.getFamily());
		StyleConstants.setFontSize(set, ABSScanSettings.MESSAGE_FONT.getSize());
		StyleConstants.setSpaceAbove(set, 10);
		txtMessageArea.setParagraphAttributes(set, true);

		// The error-sticker and clear buttons start disabled; actionIDCodeScanned and
		// checkQuantityScanned enable them once items are scanned.
		if (isMultiScan) {
			//adding grid with ids just scanned
			scannedUITable = new ScannedUniqueItemsTable();
			scannedUITable.setPreferredSize(new Dimension(500, 250));

			//button Error Sticker
			btnErrorSticker = new JButton();
			btnErrorSticker.setText(res.getString("btnErrorSticker_Text"));
			btnErrorSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
			btnErrorSticker.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					actionPrintErrorStick();
				}
			});
			btnErrorSticker.setEnabled(false);

			btnClear = new JButton();
			btnClear.setText(res.getString("btnClear_Text"));
			btnClear.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					actionClear();
				}
			});
			btnClear.setEnabled(false);
		}	
		// A label used as a container keeps the message area at a fixed height of 100 with 7-pixel
		// struts above and below.
		JABSFaddingLabel msgAreaPanel = new JABSFaddingLabel();
		msgAreaPanel.setMinimumSize(new Dimension(10,100));
		msgAreaPanel.setMaximumSize(new Dimension(5000,100));
		msgAreaPanel.setPreferredSize(new Dimension(700,100));
		msgAreaPanel.setLayout(new BorderLayout());
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.NORTH);
		msgAreaPanel.add(txtMessageArea, BorderLayout.CENTER);
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.SOUTH);

		// The two branches place the same title, pool and bundle-ID controls; only the scan rows
		// between them differ.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		if (!isMultiScan) {

			panel.addFilledComponent(titleUniqueBundle, 1, 1, 5, 1, 2);
			panel.addComponent(lblFromPool, 2, 1);
			panel.addComponent(rbFromPool.getRBButton(1), 2, 2, 1, 1);
			panel.addComponent(rbFromPool.getRBButton(2), 3, 2, 1, 1);
			panel.addComponent(srfCustomer, 3, 3, 3, 1);
			panel.addFilledComponent(titleScanUniqueInBundle, 4, 1, 5, 1, 2);
			// line advances after each completed row, so inserting a row here shifts every row
			// below it.
			int line = 5;
			panel.addFilledComponent(panelIDCode, line++, 1, 5, 1, 2);
			panel.addFilledComponent(titlePreviousScannedIDCode, line++, 1, 5, 1, 2);
			panel.addComponent(lblProduct, line, 1);
			panel.addFilledComponent(txtProduct, line++, 2, 3, 1, 2);
			panel.addComponent(lblSize, line, 1);
			panel.addFilledComponent(txtSize, line++, 2, 3, 1, 2);
			panel.addComponent(lblFinishingMethod, line, 1);
			panel.addFilledComponent(txtFinishingMethod, line++, 2, 3, 1, 2);
			panel.addComponent(lblQuantityScanned, line, 1);
			panel.addComponent(txtQuantityScanned, line, 2);
			panel.addAnchoredComponent(lblRequired, line, 3, 13);
			panel.addComponent(sfRequired, line++, 4);
			panel.addFilledComponent(titleUniqueBundleID, line, 1, 1, 1, 2);
			panel.addFilledComponent(titlePreviousBundleID, line++, 2, 4, 1, 2);
			panel.addComponent(rbScanBundle.getRBButton(1), line, 2, 1, 1);
			panel.addFilledComponent(panelBundleID, line, 3, 2, 1, 2);
			panel.addComponent(btnCreateBundle, line++, 5);
			panel.addComponent(rbScanBundle.getRBButton(2), line++, 2, 1, 1);

		} else {

			panel.addFilledComponent(titleUniqueBundle, 1, 1, 6, 1, 2);
			panel.addComponent(lblFromPool, 2, 1);
			panel.addComponent(rbFromPool.getRBButton(1), 2, 2, 1, 1);
			panel.addComponent(rbFromPool.getRBButton(2), 3, 2, 1, 1);
			panel.addComponent(srfCustomer, 3, 3, 3, 1);

			panel.addFilledComponent(titleScanUniqueInBundle, 4, 1, 6, 1, 2);
			int line = 5;
			
			//panel with description data (product, size, fin. method)
			ABSGridBagPanel panelDetails = new ABSGridBagPanel();
			panelDetails.addComponent(lblProduct, 1, 1);
			panelDetails.addComponent(txtProduct, 1, 2);
			panelDetails.addComponent(lblSize, 1, 3);
			panelDetails.addComponent(txtSize, 1, 4);
			panelDetails.addComponent(lblFinishingMethod, 1, 5);
			panelDetails.addComponent(txtFinishingMethod, 1, 6);

			// Product, size and finishing method go in one row above the scanned-items table in
			// multi-scan mode.
			panel.addFilledComponent(panelDetails, line++, 1, 6, 1, 17);

			//list with just scanned ids 
			panel.addFilledComponent(scannedUITable, line, 1, 4, 1, 1);					

			//panel with qty data
			ABSGridBagPanel panelQty = new ABSGridBagPanel();
			panelQty.addComponent(lblBundleQty, 1, 1);
			panelQty.addComponent(txtMaxQuantity, 1, 2);
			panelQty.addComponent(lblIDsBundle, 2, 1);
			panelQty.addComponent(txtQuantityScanned, 2, 2);
			panelQty.addComponent(btnClear, 3, 1);

			panel.addFilledComponent(panelQty, line++, 5, 1, 1, 1);

			panel.addFilledComponent(titleUniqueBundleID, line, 1, 1, 1, 2);
			panel.addFilledComponent(titlePreviousBundleID, line++, 2, 6, 1, 2);

			panel.addComponent(btnErrorSticker, line, 1);

			panel.addComponent(rbScanBundle.getRBButton(1), line, 2, 1, 1);
			panel.addFilledComponent(panelBundleID, line, 3, 2, 1, 2);
			panel.addComponent(btnCreateBundle, line++, 5);
			panel.addComponent(rbScanBundle.getRBButton(2), line++, 2, 1, 1);			
		}
		
		tabUnique = new JPanel(new BorderLayout());
		tabUnique.add(panel, BorderLayout.NORTH);
		tabUnique.add(msgAreaPanel, BorderLayout.CENTER);

		// Enabling/disabling of the elements
		rbFromPool.setSelectedValue(1);
		actionFromPool(); //general pool writes in the beginning, customer pool disabled

		// If the bundle field has no generation configuration, scanning is selected and the
		// generate option is disabled below, so the operator must scan an ID.
		rbScanBundle.setSelectedValue(txtBundleID.isAnyGenerationConfiguration() ? 2 : 1); //generate has priority
		actionRBScanBundle();

		if (txtBundleID.isAnyGenerationConfiguration() == false)
		{
			rbScanBundle.getRBButton(2).setEnabled(false);
		}


	}

	/**
	 * Initialization of Create Bundle from NONUNIQUEPOOL. Uses methods from tab UNIQUEPOOL
	 */
	protected void initializeBundleNonUniquePool()
	{

		// lav is set before rbFromPool2 is built and before the layout below, because both add a
		// short-description option only for lav.
		try
		{
			lav = (CustomerCode.LAV.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		uniqueBundleSingleProductSystemSetting = 1;
		try {
			uniqueBundleSingleProductSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("UNIQUEBUNDLESINGLEPRODUCT");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") + " " + "UNIQUEBUNDLESINGLEPRODUCT");
		}

		//----------------
		//NONUNIQUE PANEL
		//----------------
		titleUniqueBundleNonUnique = new JABSFaddingLabel();
		titleUniqueBundleNonUnique.setText(res.getString("titleUniqueBundleNonUnique_Text"));

		lblFromPool2 = new JLabel();
		lblFromPool2.setText(res.getString("lblFromPool_Text"));
		// Short product description filter, limited to 6 characters; it is only placed in the
		// layout when lav is true.
		txtShortProdDesc = new JABSStringTextField();
		txtShortProdDesc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtShortProdDesc.setNoOfChars(6);

		// Key code 10 is KeyEvent.VK_ENTER; Enter repopulates the table by description, turns
		// sorting off and on again to reset it, then applies sort criteria on column 1 and sorts.
		txtShortProdDesc.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == 10) {
					productsTable.populate(0, 0, txtShortProdDesc.getText());
					productsTable.getTable().setSortingAllowed(false);
					productsTable.getTable().setSortingAllowed(true);
					productsTable.getTable().updateSortCriterias(1, true);
					productsTable.getTable().sort();
				}
			}
		});

		// Uses the same listener class as rbFromPool; FromPoolChangeListener tells the two groups
		// apart by event source.
		rbFromPool2 = (new FromPoolRBBtnGroup()).createABSRBBtnGroup();
		rbFromPool2.addPropertyChangeListener(new JUniqueBundle.FromPoolChangeListener());

		JLabel lblProduct = new JLabel(res.getString("lblProduct_Text1"));
		srfProduct2 = new JABSProductSearchField();
		srfProduct2.setFilterForActive(true);
		srfProduct2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The product search shows only active products whose uniquePoolItem and uniquebundle
		// values are Y.
		SelectionCriteria sc2 = new SelectionCriteria();
		sc2.addCondition("uniquePoolItem", 1, "Y", 9);
		sc2.addCondition("uniquebundle", 1, "Y", 9);
		srfProduct2.setAdditionalSelectionCriteria(sc2);
		// A chosen product lists just that product; clearing the search calls populate with no
		// customer, product or text.
		srfProduct2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Product p = srfProduct2.getSelectedProduct();
				if (p == null) productsTable.populate(0, 0, null);
				else productsTable.populate(0, p.getID(), null);

			}
		}
		);

		srfCustomer2 = new JABSCustomerSearchField();
		srfCustomer2.setFilterForBusinessUnit(true);
		srfCustomer2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customerRelated", 2, Integer.valueOf(0), 9);
		srfCustomer2.setAdditionalSelectionCriteria(sc);
		// Picking a customer lists that customer's products; clearing the customer empties the
		// table.
		srfCustomer2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (srfCustomer2.getSelectedCustomer() != null) 
				{
					productsTable.populate(srfCustomer2.getSelectedCustomer().getID(), 0, null);
				} 
				else 
				{
					productsTable.getTableModel().removeAllRows();
				}
			}
		});
		// productsTable is created after the listeners above refer to it, which works because
		// those listeners only read the field when an event fires.
		productsTable = new BundleProductsTable();
		productsTable.setPreferredSize(new Dimension(400, 200));
		// Each selection change refreshes bundle quantity, the stored product IDs and the create
		// button through actionSelectionNonUniqueChanged.
		productsTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				actionSelectionNonUniqueChanged();
			}
		});

		// Enter in the table is bound under the action class name and moves focus to the bundle ID
		// or quantity field through actionsAfterPopulateNonUniqueTable.
		Action action = new EnterAction();
		String actionName = action.getClass().getName();
		productsTable.getTable().getActionMap().put(actionName, action);
		productsTable.getTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), actionName);

		lblBundleQuantity = new JLabel();
		lblBundleQuantity.setText(res.getString("lblBundleQuantity_Text"));
		sfBundleQuantity = new JABSSpinField();
		// Same minimum rule as sfRequired; actionSelectionNonUniqueChanged lowers the minimum to 1
		// for pack products.
		sfBundleQuantity.setMinMaxValues(uniqueBundleSingleProductSystemSetting == 2 ? 1 : 2, 999);

		titleUniqueBundleID2 = new JABSFaddingLabel();
		titleUniqueBundleID2.setText(res.getString("titleUniqueBundleID_Text"));

		titlePreviousBundleID2 = new JABSFaddingLabel();
		titlePreviousBundleID2.setText(res.getString("titlePreviousBundleID_Text") + " ");

		// Passing true selects the non-unique wording for the generate option.
		rbScanBundle2 = (new ScanBundleRBBtnGroup(true)).createABSRBBtnGroup();
		rbScanBundle2.addPropertyChangeListener(new JUniqueBundle.ScanBundleChangeListener());

		txtBundleID2 = new JIDCodeField();
		try
		{
			txtBundleID2.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 4));
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}


		panelBundleID2 = new JPanel(new BorderLayout());
		panelBundleID2.add(txtBundleID2, BorderLayout.WEST);

		// Number of bundles requested from createBundles, from 1 to 99; it is only editable while
		// generate is selected.
		sfQuantity = new JABSSpinField();
		sfQuantity.setMinMaxValues(1, 99);

		btnCreateBundle2 = new JButton();
		btnCreateBundle2.setText(res.getString("btnCreateBundle_Text") + "(F8)");
		btnCreateBundle2.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnCreateBundle2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCreateBundle2();
			}
		});
		// This F8 binding is registered on btnCreateBundle2 and calls actionCreateBundle2.
		AbstractAction createbundleAction = new AbstractAction("createbundle") {
			public void actionPerformed(ActionEvent e) {
				actionCreateBundle2();
			};
		};
		btnCreateBundle2.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "createbundle");
		btnCreateBundle2.getActionMap().put(createbundleAction.getValue(Action.NAME), createbundleAction);

		txtMessageArea2 = new JTextPane();
		txtMessageArea2.setEditable(false);
		txtMessageArea2.setFont(ABSScanSettings.MESSAGE_FONT);

		SimpleAttributeSet set = new SimpleAttributeSet(txtMessageArea2.getCharacterAttributes());
		StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
		StyleConstants.setBold(set, true);
		StyleConstants.setFontFamily(set, ABSScanSettings.MESSAGE_FONT.getFamily());
		StyleConstants.setFontSize(set, ABSScanSettings.MESSAGE_FONT.getSize());
		StyleConstants.setSpaceAbove(set, 10.0F);
		txtMessageArea2.setParagraphAttributes(set, true);

		JABSFaddingLabel msgAreaPanel = new JABSFaddingLabel();
		msgAreaPanel.setMinimumSize(new Dimension(10, 100));
		msgAreaPanel.setMaximumSize(new Dimension(5000, 100));
		msgAreaPanel.setPreferredSize(new Dimension(700, 100));
		msgAreaPanel.setLayout(new BorderLayout());
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.NORTH);
		msgAreaPanel.add(txtMessageArea2, BorderLayout.CENTER);
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.SOUTH);

		ABSGridBagPanel panel2 = new ABSGridBagPanel();
		panel2.addFilledComponent(titleUniqueBundleNonUnique, 1, 1, 5, 1, 2);
		panel2.addComponent(lblFromPool2, 2, 1);
		panel2.addComponent(rbFromPool2.getRBButton(1), 2, 2, 1, 1);
		
		// Row counter for the grid; lav adds one row for the short-description option, so the rows
		// below shift by one.
		int index;
		panel2.addAnchoredComponent(lblProduct, 2, 2, 13);
		panel2.addComponent(srfProduct2, 2, 3, 3, 1);
		if (lav) 
		{
			panel2.addComponent(rbFromPool2.getRBButton(2), 3, 2, 1, 1);
			panel2.addComponent(txtShortProdDesc, 3, 3, 1, 1);
			panel2.addComponent(rbFromPool2.getRBButton(3), 4, 2, 1, 1);
			panel2.addComponent(srfCustomer2, 4, 3, 3, 1);
			index = 4;
		} 
		else 
		{
			panel2.addComponent(rbFromPool2.getRBButton(2), 3, 2, 1, 1);
			panel2.addComponent(srfCustomer2, 3, 3, 3, 1);
			index = 3;
		}
		
		
		// The products table starts one row below the last pool option.
		index++;
		panel2.addFilledComponent(productsTable, index++, 1, 5, 6, 1);
		
		// The row after the table is set directly rather than carried on from index, and it is one
		// higher for lav to match the extra option row.
		if (lav) 
		{
			index = 11;
		} 
		else 
		{
			index = 10;
		}
		
		// Bundle quantity, bundle-ID title, scan row and generate row follow in that order from
		// the row chosen above.
		panel2.addComponent(lblBundleQuantity, index, 1);
		panel2.addComponent(sfBundleQuantity, index++, 2);
		panel2.addFilledComponent(titleUniqueBundleID2, index, 1, 1, 1, 2);
		panel2.addFilledComponent(titlePreviousBundleID2, index++, 2, 4, 1, 2);
		panel2.addComponent(rbScanBundle2.getRBButton(1), index, 2, 1, 1);
		panel2.addFilledComponent(panelBundleID2, index++, 3, 2, 1, 2);
		panel2.addComponent(rbScanBundle2.getRBButton(2), index, 2, 1, 1);
		panel2.addComponent(sfQuantity, index, 3);
		panel2.addComponent(btnCreateBundle2, index++, 5);
		
		tabNonUnique = new JPanel(new BorderLayout());
		tabNonUnique.add(panel2, BorderLayout.NORTH);
		tabNonUnique.add(msgAreaPanel, BorderLayout.CENTER);

		// Enabling/disabling of the elements
		if (!lav) 
		{
			// Without lav the general pool is the start state; with lav, short description is
			// selected and its field takes focus.
			rbFromPool2.setSelectedValue(1);
		} 
		else 
		{
			rbFromPool2.setSelectedValue(2);
			txtShortProdDesc.requestFocus();
		}
		
		// Applies the enabling for whichever pool option was just selected.
		actionFromPool2();

		// Generate is preferred when configured, as on the first tab, and otherwise scanning is
		// forced.
		rbScanBundle2.setSelectedValue(txtBundleID2.isAnyGenerationConfiguration() ? 2 : 1); //generate has priority
		actionRBScanBundle2();
		if (txtBundleID2.isAnyGenerationConfiguration() == false)
		{
			rbScanBundle2.getRBButton(2).setEnabled(false);
		}

	}
	
	/**
	 * Initialization of Maintain Unique Bundles
	 */
	protected void initializeMaintainUniqueBundles()
	{
		//------------------
		//MAINTAIN UNIQUE PANEL
		//------------------
		rbShow = (new ShowUniqueBundlesRBBtnGroup()).createABSRBBtnGroup();
		// Both maintain-tab radio groups share ShowRBChangeListener, which dispatches by event
		// source.
		rbShow.addPropertyChangeListener(new JUniqueBundle.ShowRBChangeListener());

		lblShowOnly = new JLabel();
		lblShowOnly.setText(res.getString("lblShowOnly_Text"));
		rbShowOnly = (new ShowOnlyRBBtnGroup()).createABSRBBtnGroup();
		rbShowOnly.addPropertyChangeListener(new JUniqueBundle.ShowRBChangeListener());

		srfCustomer3 = new JABSCustomerSearchField();
		srfCustomer3.setFilterForBusinessUnit(true);
		srfCustomer3.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customerRelated", 2, Integer.valueOf(0), 9);
		srfCustomer3.setAdditionalSelectionCriteria(sc);
		// Changing the customer reloads the bundle list straight away.
		srfCustomer3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				populateUniqueBundles();
			}
		});

		// Changing the outscan date reloads the bundle list straight away.
		dfOutscanDate = new JABSDateField();
		dfOutscanDate.addDateChangeListener(new DateChangeListener()
		{
			public void dateChanged(DateChangeEvent e)
			{
				populateUniqueBundles();
			}
		});

		// The table is given this screen.
		uniqueBundlesTable = new UniqueBundlesTable(this);
		uniqueBundlesTable.setPreferredSize(new Dimension(400, 300));

		ABSGridBagPanel panel3 = new ABSGridBagPanel();
		panel3.addComponent(rbShow.getRBButton(1), 1, 1);
		panel3.addComponent(rbShow.getRBButton(2), 2, 1);
		panel3.addComponent(rbShow.getRBButton(3), 3, 1);
		panel3.addComponent(srfCustomer3, 3, 2, 3, 1);
		panel3.addComponent(lblShowOnly, 1, 2);
		panel3.addComponent(rbShowOnly.getRBButton(1), 1, 3);
		panel3.addComponent(rbShowOnly.getRBButton(2), 2, 3);
		panel3.addComponent(dfOutscanDate, 2, 4);
		tabMaintain = new JPanel(new BorderLayout());
		tabMaintain.add(panel3, BorderLayout.NORTH);
		tabMaintain.add(uniqueBundlesTable, BorderLayout.CENTER);

		 // Enabling/disabling of the elements
		rbShow.setSelectedValue(1);
		// If these selections reach actionShow or actionShowOnly, no reload happens yet because
		// tabPane is still null until jbInit creates it.
		rbShowOnly.setSelectedValue(1);

	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	@Override
	protected void jbInit()
	{
		// res has to be loaded first because all three initializers and the radio-group model
		// constructors read strings from it.
		res = ABSResourceBundle.getBundle("UniqueBundle_Res");

		// The three tabs are built before tabPane exists, which keeps the maintain tab's populate
		// calls from running during setup.
		initializeBundleUniquePool();
		initializeBundleNonUniquePool();
		initializeMaintainUniqueBundles();

		// Create the three tabs for the Unique Group
		tabPane = new JTabbedPane();
		tabPane.addTab(res.getString("Add_Bundle_Unique"), tabUnique);
		tabPane.addTab(res.getString("Add_Bundle_Non_Unique"), tabNonUnique);
		tabPane.addTab(res.getString("Maintain_Unique"), tabMaintain);

		//Add the combination to the whole screen
		setLayout(new BorderLayout());
		add(tabPane, BorderLayout.CENTER);

		// Switching to the non-unique tab (index 1) or the maintain tab (index 2) refreshes that
		// table's counter; the first tab needs no refresh.
		ChangeListener changeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent changeEvent) 
			{
				JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
				int index = sourceTabbedPane.getSelectedIndex();

				switch(index)
				{
					case 1: 
						productsTable.displayCounter();
						break; 
					case 2: 
						uniqueBundlesTable.displayCounter();
						break; 
				
				}

				// Each tab switch resets the root pane cursor to the default.
				getRootPane().setCursor(Cursor.getDefaultCursor());
			}
		};
		tabPane.addChangeListener(changeListener);

	}

	/**
	 * Acts only while the short-description option (value 2) is selected and its field is enabled;
	 * an empty field gets focus, and otherwise the list is reloaded for the current text.
	 */
	public void setFocusOnLav() 
	{

		if (rbFromPool2.getSelectedValue() == 2 && txtShortProdDesc != null && txtShortProdDesc.isEnabled())
		{
			String shortDesc = txtShortProdDesc.getText();
			if (shortDesc == null || shortDesc.equals(""))
			{
				txtShortProdDesc.requestFocus();
			} 
			else 
			{
				productsTable.populate(0, 0, txtShortProdDesc.getText());
			}
		}

	}

	/**
	 * Actions performed when the selection in the products table is changed
	 */
	protected void actionSelectionNonUniqueChanged()
	{
		// The selected view row is converted to a model row before lookup, so sorting the table
		// does not change which product is used.
		Product p = (Product) productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow()));
		if (p == null)
		{
			btnCreateBundle2.setEnabled(false);
			return;
		}
		// Only the product's first size and first finishing method are used; the create call gets
		// no choice among several.
		ProductSize ps = (ProductSize) p.getAllProductSizes().get(0);

		// Pack products may form a bundle of 1; other products keep the setting-based minimum of 1
		// or 2.
		if (p.isPack())
			sfBundleQuantity.setMinMaxValues(1, 999);
		else
			sfBundleQuantity.setMinMaxValues(uniqueBundleSingleProductSystemSetting == 2 ? 1 : 2, 999);

		// The bundle quantity starts at the size's packing amount; for example, a packing amount
		// of 10.0 shows 10.
		sfBundleQuantity.setIntValue((int) ps.getPackingAmount());
		sfBundleQuantity.setEnabled(!settingFixedQuantity);

		ProductFinishingMethod pfm = (ProductFinishingMethod)p.getAllProductFinishingMethods().get(0);
		productID = p.getID();
		sizeID = ps.getID();
		finishingMethodID = pfm.getID();
		// The create button is enabled here only when generate is selected.
		btnCreateBundle2.setEnabled(rbScanBundle2.getSelectedValue() == 2/*generate*/);
		// Resets the bundle count to 1 on every new selection.
		sfQuantity.setIntValue(1);
	}

	
	/**
	 * oldValue is not used; the check uses the new value only.
	 */
	protected void actionMaxInventoryChanged(int newValue, int oldValue) {
		// Recolours the scanned count and updates the bundle-ID field and create button for the
		// new required quantity.
		checkQuantityScanned(newValue);

		// The server-side maximum is only changed once a bundle has items; before the first scan
		// only the screen changes.
		if (qtyScanned > 0) {
			try {
				// Update the maximum quantity of the current unique bundle
				ProxyAppServer.getInstance().getScanMgr().updateMaxQuantityUniqueBundle(newValue);

			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}



	/**
	 * Class for creating the radiobutton group with Pool Options in Unique pool tab.
	 */
	public class FromPoolRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Constructor
		 */
		public FromPoolRBBtnGroup()
		{
			// Three slots are always allocated; without lav only the first two are filled.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("General_Pool");
			// With lav the options are general pool (1), short description (2) and customer (3);
			// otherwise general pool (1) and customer (2).
			if (lav){
				optionValues[1] = 2;
				optionText[1] = res.getString("Product_Short_Desc");
				optionValues[2] = 3;
				optionText[2] = res.getString("Specific_for_Customer");
			} else {
				optionValues[1] = 2;
				optionText[1] = res.getString("Specific_for_Customer");
			}
		}
	}

	/**
	 * Class for the from pool radiobutton change action listener.
	 */
	private class FromPoolChangeListener implements PropertyChangeListener
	{
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			// One listener serves both tabs' pool groups, and the event source picks which
			// enabling method runs.
			if (evt.getSource() == rbFromPool)
				actionFromPool();
			if (evt.getSource() == rbFromPool2) 
				actionFromPool2();
		}
	}

	/**
	 * Method for the from pool radiobutton actions for enabling/disabling depending on values selected.
	 */
	public void actionFromPool()
	{
		// Choosing the general pool clears any customer so the next scan is not checked against
		// it.
		if (rbFromPool.getSelectedValue() == 1) //general pool
		{
			srfCustomer.setEnabled(false);
			srfCustomer.setPersistentObject(null);
		}
		else //customer pool
		{
			// The customer field follows the group's enabled state, so after actionIDCodeScanned
			// disables the group the customer cannot be changed mid-bundle.
			srfCustomer.setEnabled(rbFromPool.isEnabled());
		}
	}

	public void actionFromPool2() {

		//nonunique
		if (rbFromPool2.getSelectedValue() == 1) //general pool
		{
			// The general pool searches by product; the table is only cleared when no product is
			// chosen, so a chosen product keeps its listed rows.
			srfCustomer2.setEnabled(false);
			srfCustomer2.setPersistentObject(null);
			srfProduct2.setEnabled(rbFromPool2.isEnabled());
			if (srfProduct2.getSelectedProduct() == null)
			{
				productsTable.getTableModel().removeAllRows();
			}
			srfProduct2.requestFocus();
			if (lav) {
				txtShortProdDesc.setEnabled(false);
				txtShortProdDesc.setText("");
			}
		}
		else //customer pool 
		{
			// Any non-general option drops the product filter and empties the table until a
			// customer or description is entered.
			srfProduct2.setEnabled(false);
			srfProduct2.setPersistentObject(null);
			productsTable.getTableModel().removeAllRows(); 
			srfCustomer2.setEnabled(rbFromPool2.isEnabled());
			if (lav) {

				// For lav, value 2 is the short-description filter, so the customer field that was
				// just enabled is turned off again.
				if (rbFromPool2.getSelectedValue() == 2) //short description
				{
					srfCustomer2.setEnabled(false);
					srfCustomer2.setPersistentObject(null);
					txtShortProdDesc.setEnabled(true);
					txtShortProdDesc.requestFocus();

				}
				else { //customer

					srfCustomer2.setEnabled(true);
					srfCustomer2.setPersistentObject(null);
					txtShortProdDesc.setEnabled(false);
					txtShortProdDesc.setText("");
					srfCustomer2.requestFocus();
				}
			}
		}
	}

	/**
	 * Moves focus to the field that matches the current pool option; outside lav, option 2 changes
	 * nothing here.
	 */
	public void actionFromPool2ForFocus(){
		if (rbFromPool2.getSelectedValue() == 1)
			srfProduct2.requestFocus();
		else if (lav) 
		{
			if (rbFromPool2.getSelectedValue() == 2){
				txtShortProdDesc.requestFocus();
			}
			else {
				srfCustomer2.requestFocus();
			}
		}

	}

	/**
	 * Class for the Scan Bundle radiobutton change action listener.
	 */
	private class ScanBundleChangeListener implements PropertyChangeListener
	{
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			// One listener serves both tabs' scan/generate groups, and the event source picks the
			// tab.
			if (evt.getSource() == rbScanBundle)
				actionRBScanBundle();
			if (evt.getSource() == rbScanBundle2)
				actionRBScanBundle2();
		}
	}

	/**
	 * Class for creating the radiobutton group with Scan Bundle options in Unique pool tab.
	 */
	public class ScanBundleRBBtnGroup extends ABSRBBtnGroupModel
	{

		/**
		 * Constructor
		 */

		public ScanBundleRBBtnGroup(boolean nonUnique)
		{  
			// Both tabs use 1 for scan and 2 for generate; only the text of option 2 depends on
			// nonUnique.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("Scan_Bundle_ID_Code");
			optionValues[1] = 2;
			if (nonUnique)
			{
				optionText[1] = res.getString("Generate_Bundle_ID");
			}
			else
			{
				optionText[1] = res.getString("Generate_Bundle_ID1");
			}
		}
	}

	/**
	 * Method for the Scan Bundle radio button actions for enabling/disabling depending on values selected.
	 */
	public void actionRBScanBundle()
	{
		// The bundle ID field is enabled for scanning and disabled for generation.
		if (rbScanBundle.getSelectedValue() == 1)//Scan ID ...
		{
			txtBundleID.setEnabled(true);
		}
		else //Generate ID
		{
			txtBundleID.setEnabled(false);
		}

		// Re-running the quantity check lets a count that already matches the required quantity
		// enable the right control for the new option.
		checkQuantityScanned(sfRequired.getIntValue());	
		
		// Keeps generate disabled when the bundle field has no generation configuration, even if
		// the group was re-enabled.
		if (txtBundleID.isAnyGenerationConfiguration() == false)
		{
			rbScanBundle.getRBButton(2).setEnabled(false);
		}
	}

	/**
	 * Method for the Scan Bundle radio button actions for enabling/disabling depending on values selected.
	 */
	public void actionRBScanBundle2()
	{
		// Scanning takes exactly one ID, so the bundle count is disabled; generate resets it to 1
		// and lets the operator raise it.
		if (rbScanBundle2.getSelectedValue() == 1)//Scan ID ...
		{
			txtBundleID2.setEnabled(true);
			sfQuantity.setEnabled(false);
		}
		else //Generate ID
		{
			txtBundleID2.setEnabled(false);
			sfQuantity.setIntValue(1);
			sfQuantity.setEnabled(true);
		}

		// Runs the selection logic again, which resets sfQuantity to 1 and sets the create button
		// for the chosen option.
		actionSelectionNonUniqueChanged(); //managing 2 spin fields (quantity and bundle quantity) in relation with database values
		// Keeps generate disabled when no generation configuration exists.
		if (txtBundleID2.isAnyGenerationConfiguration() == false)
		{
			rbScanBundle2.getRBButton(2).setEnabled(false);
		}
	}


	/*
	 * Method for validating an UIR at scan validate. Unique Item is validated just for the first unique item scanned for a bundle.
	 *
	 * Validations for customers are performed
	 */
	public boolean validateUniqueItem(UniqueItemScanInfo uisi)
	{
		// The customer check runs only for the first item, and only when a customer pool is set
		// and the item is tied to a customer; a mismatch with the customer's related ID refuses
		// the item.
		if (qtyScanned == 0 && srfCustomer.getPersistentObject() != null && uisi.getRelatedCustomerID() > 0)
		{
			try
			{
				// getCustomerRelatedInfo is asked for the customer linked to the chosen one, and
				// its ID is compared with the item's related customer ID.
				Customer c = ProxyAppServer.getInstance().getCustomerMgr().getCustomerRelatedInfo(srfCustomer.getSelectedCustomer().getID());
				if (c != null && c.getID() != uisi.getRelatedCustomerID())
				{

					// Without a multi-read scanner the error appears in a dialog; with one, the
					// error code and message go on the scan info and into the parent form's errors
					// table.
					if (!isMultiScan) {
						JOptionPane.showMessageDialog(this, res.getString("This_unique_item"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					} else {
						// Error codes are two-character strings; actionPrintErrorStick later picks
						// the lowest of them across scanned items.
						uisi.setErrorCode("14");
						uisi.setErrorMessage(res.getString("This_unique_item"));
						((UniqueBundleForm)getParentDataEntryForm()).writeErrorsTable(uisi);
					}

					return false;
				}
			}
			catch (Exception e)
			{
				// If the customer lookup throws, the error is reported and validation continues
				// with the remaining checks.
				ExceptionHandler.handle(e);
			}
		}


		// check if the UI is in the outscan stay and INSCANBUNDLE = 2
		if (settingInscanBundle == 2 && uisi.getStayID() == stayIDOutscan) {
			// This stay check applies to every item, not just the first, as it comes before the
			// qtyScanned test.
			if (!isMultiScan) {
				JOptionPane.showMessageDialog(this, res.getString("msgItemNotScannedIn"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			} else {
				uisi.setErrorCode("16");
				uisi.setErrorMessage(res.getString("msgItemNotScannedIn"));
				((UniqueBundleForm)getParentDataEntryForm()).writeErrorsTable(uisi);
			}

			return false;
		}

		// after first scan, don't request validation for bundle size
		if (qtyScanned > 0) {
			return true;
		}

		//check bundle size
		long customerID = uisi.getRelatedCustomerID();
		// An item with no related customer uses the customer pool's customer, so a custom bundle
		// size still applies.
		if (customerID <= 0 && srfCustomer.getSelectedCustomer() != null)
		{
			//in case of the first unit of a bundle is unrelated but the second is customer related and for the latter the customer pool is chosen
			//we take into account the customer related to customer pool, allowing thus the custom bundle size to work
			//just like in the case of multiread scanner
			customerID = srfCustomer.getSelectedCustomer().getID();
		}
		// Stays 0 if the lookups below throw, which then refuses the item unless single-item
		// bundles are allowed.
		long bundleSize = 0;
		
		try		 
		{
			// Bundle size comes from the customer's product-list entry when its custom size is
			// positive, and from the size's packing amount otherwise; for example, a custom size
			// of 0 with a packing amount of 6 gives 6.
			if (customerID > 0) 
			{
				ProductListPerCustomer plpc =	ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(customerID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
				if (plpc != null && plpc.getCustomBundleSize() > 0)
				{
					bundleSize = plpc.getCustomBundleSize();
				}
				else {
					// Reads the PACKINGAMOUNT column of PRODUCTSIZE for this product and size
					// definition through getIDByCode.
					bundleSize = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("PRODUCTSIZE", "PACKINGAMOUNT", "PRODUCT_ID", uisi.getProductID(), "SIZEDEFINITION_ID", uisi.getSizeID());
				}
			} 	
			else 
			{
				bundleSize = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("PRODUCTSIZE", "PACKINGAMOUNT", "PRODUCT_ID", uisi.getProductID(), "SIZEDEFINITION_ID", uisi.getSizeID());
			}	
		} 
		catch (Exception e)
		{
			// On failure bundleSize stays 0, so with UNIQUEBUNDLESINGLEPRODUCT not 2 the item is
			// refused as not bundled.
			ExceptionHandler.handle(e);
		}

		// a bundle size of at most 1 is only accepted when UNIQUEBUNDLESINGLEPRODUCT = 2
		if (bundleSize <= 1 && uniqueBundleSingleProductSystemSetting != 2) 
		{
			// For example, a packing amount of 1 with the setting at 1 refuses the item; with the
			// setting at 2 the same item is accepted.
			if (!isMultiScan) {
				JOptionPane.showMessageDialog(this, res.getString("msgProductNotbundled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);	
			} else {
				uisi.setErrorCode("09");
				uisi.setErrorMessage(res.getString("msgProductNotbundled"));
				((UniqueBundleForm)getParentDataEntryForm()).writeErrorsTable(uisi);
			}

			return false;
		}
		return true;
	}

	/**
	 * Method called whenever an IDCode is scanned. Some data is copied to the fields and
	 * we check if quantity scanned is equal to quantity required. If so we enable the button
	 * to create the bundle.
	 *
	 * @param uisi
	 */
	public void actionIDCodeScanned(UniqueItemScanInfo uisi)
	{
		// The first item sets the bundle's customer pool, required quantity and descriptions;
		// later items only add to the count.
		if (qtyScanned == 0)
		{
			if (uisi.getRelatedCustomerID() > 0)
			{
				Customer c = new Customer(uisi.getRelatedCustomerID());
				c.setNumber(uisi.getCustomerNumber());
				c.setName(uisi.getCustomerName());
				// An item tied to a customer switches to the customer pool but keeps any customer
				// the operator already chose.
				rbFromPool.setSelectedValue(2);
				if (srfCustomer.getSelectedCustomer() == null)
				{
					srfCustomer.setPersistentObject(c);		
				}
			}

			// Disabling the pool group stops the pool being changed while a bundle is in progress;
			// actionCreateBundle, clearInformation and actionClear enable it again.
			rbFromPool.setEnabled(false);	
			actionFromPool();

            // The customer is read after the pool update above, so a customer taken from the item
            // counts here.
            long customerID = 0L;        
            if (srfCustomer.getSelectedCustomer() != null)
            {
        	  customerID =srfCustomer.getSelectedCustomer().getID();
            }
            
			try
			{  
			    //if an customer is set for the bundle
			    if (customerID > 0)
			    {
				   // Required quantity follows the same rule as validateUniqueItem: a positive
				   // custom bundle size for the customer, and otherwise the size's packing amount.
				   ProductListPerCustomer plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(customerID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
				   if (plpc != null && plpc.getCustomBundleSize() > 0)
				   {
				     sfRequired.setIntValue(plpc.getCustomBundleSize());
					 if (isMultiScan) {
					   txtMaxQuantity.setText(String.valueOf(plpc.getCustomBundleSize()));
					 }
				   }
				   else
				   {
					  // The packing amount is narrowed to int for the spin field and shown as text
					  // in txtMaxQuantity in multi-scan mode.
					  long packingAmount = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("PRODUCTSIZE", "PACKINGAMOUNT", "PRODUCT_ID", uisi.getProductID(), "SIZEDEFINITION_ID", uisi.getSizeID());
					  sfRequired.setIntValue((int)packingAmount);
					  if (isMultiScan) {
					    txtMaxQuantity.setText(String.valueOf(packingAmount));
					  }
				   }
			    }
			    else
			    {
			    	long packingAmount = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("PRODUCTSIZE", "PACKINGAMOUNT", "PRODUCT_ID", uisi.getProductID(), "SIZEDEFINITION_ID", uisi.getSizeID());
			    	sfRequired.setIntValue((int)packingAmount);
		         	if (isMultiScan) {						
		           	   txtMaxQuantity.setText(String.valueOf(packingAmount));
		         	}
			    }
			}
			catch (Exception e)
			{
				// If a lookup throws, the required quantity keeps its earlier value and the item
				// still counts below.
				ExceptionHandler.handle(e);
			}

			// Multi-scan shows descriptions only; the single-scan branch passes a code and a
			// description to each field.
			if (isMultiScan) {
				txtProduct.setText(uisi.getProductDescription());	
				// The sorting info must have at least seven characters, and the text from index 7
				// onward is shown as the size description.
				txtSize.setText(uisi.getSortingInfo1().substring(7));
				txtFinishingMethod.setText(uisi.getSortingInfo2() != null ? uisi.getSortingInfo2().substring(7) : "");	
				// A blank txtMaxQuantity gives qtyMax 0.
				qtyMax = txtMaxQuantity.getText() != null && !"".equals(txtMaxQuantity.getText().trim()) ? 
						Integer.parseInt(txtMaxQuantity.getText()) : 0;

			} else {
				// After the first scan the required quantity becomes editable unless the
				// fixed-quantity setting is on.
				sfRequired.setEnabled(!settingFixedQuantity);
				txtProduct.setText(uisi.getProductCode(), uisi.getProductDescription());	
				// The first six characters of the sorting info are used as the code and the text
				// from index 7 as the description.
				txtSize.setText(uisi.getSortingInfo1().substring(0, 6), uisi.getSortingInfo1().substring(7));
				if (uisi.getSortingInfo2() != null)
					txtFinishingMethod.setText(uisi.getSortingInfo2().substring(0, 6), uisi.getSortingInfo2().substring(7));
				else
					txtFinishingMethod.setText("");
			}

		}

		// Counted for every item, the first included, so the first scan takes qtyScanned from 0 to
		// 1.
		qtyScanned++;

		if (isMultiScan) {

			try {
				// add uisi info to the scanned UIR Table
				scannedUITable.getTableModel().addObject(uisi);

				// In multi-scan mode the shown count is kept in the field's text and incremented
				// from it, separately from qtyScanned.
				int qty = txtQuantityScanned.getText() != null && !"".equals(txtQuantityScanned.getText().trim()) ? 
						Integer.parseInt(txtQuantityScanned.getText()): 0;				
				txtQuantityScanned.setTextOnly(String.valueOf(qty + 1));			

				// The parent form's isCanCreateBundle decides whether creation is allowed at all;
				// generate also needs option 2 for the button.
				boolean canCreateBundle = ((UniqueBundleForm)getParentDataEntryForm()).isCanCreateBundle();
				btnCreateBundle.setEnabled(canCreateBundle && rbScanBundle.getSelectedValue() == 2);

				// In scan mode the bundle ID field is opened for input as soon as creation is
				// allowed, without waiting for the count to match.
				if (rbScanBundle.getSelectedValue() == 1 && canCreateBundle) {
					//enable bundle field
					txtBundleID.setEnabled(true);
					txtBundleID.requestFocus();
				}

				// Once an item is scanned, Clear can cancel the whole in-progress bundle.
				btnClear.setEnabled(true);

				//check if we have reach the quantity required and change color of quantity required field
				if (txtMaxQuantity.getText() != null && !txtMaxQuantity.getText().equals(""))
					checkQuantityScanned(Integer.parseInt(txtMaxQuantity.getText()));

			} catch (TableModelConstraintException tmex) {
				ExceptionHandler.handle(tmex);
			}

		} else {

			//check if we have reach the quantity required and change color of quantity required field
			checkQuantityScanned(sfRequired.getIntValue());	
			// The text is set after the check, so the colour reflects qtyScanned even before the
			// field shows the new number.
			txtQuantityScanned.setTextOnly(qtyScanned + "");	
		}
	}

	/**
	 * Method for checking the quantities
	 *
	 * @param maxInventory
	 */
	protected void checkQuantityScanned(int maxInventory)
	{

		// The single-scan branch compares qtyScanned, and the multi-scan branch parses the count
		// from txtQuantityScanned.
		if (!isMultiScan) {

			// Without a multiread scanner the scanned count must equal the required count exactly,
			// and a required count of 0, or of 1 unless UNIQUEBUNDLESINGLEPRODUCT is 2, never turns green. For example, 5 scanned against 5
			// required turns green and enables the bundle ID field or the create button. 6 against
			// 5 stays red.
			if (qtyScanned == maxInventory && maxInventory > (uniqueBundleSingleProductSystemSetting == 2 ? 0 : 1))
			{
				//quantity scanned is the same as quantity required
				txtQuantityScanned.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				// A matching count enables the create button only in generate mode; scan mode
				// enables the bundle ID field instead.
				btnCreateBundle.setEnabled(rbScanBundle.getSelectedValue() == 2);

				if (rbScanBundle.getSelectedValue() == 1)//Scan ID ...
				{
					txtBundleID.setEnabled(true);
					txtBundleID.requestFocus();
				}
			}
			else
			{
				//qty scanned > / < qty required
				txtQuantityScanned.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				if (rbScanBundle.getSelectedValue() == 1)//Scan ID ...
				{
					txtBundleID.setEnabled(false);
				}
	
				btnCreateBundle.setEnabled(false);		
			}

		} else {
			// A blank count field leaves the colour and error-sticker button unchanged.
			if (txtQuantityScanned.getText() != null && !txtQuantityScanned.getText().trim().equals("")) {	
				// Matching count is green, and the error-sticker button is enabled only if the
				// parent form forbids creation; fewer is red and more is orange, both with the
				// sticker enabled. For example, 4 of 5 is red and 6 of 5 is orange. An equal count
				// at or below the threshold, such as 1 of 1 with the setting at 1, changes
				// nothing.
				if (Integer.parseInt(txtQuantityScanned.getText()) == maxInventory && maxInventory > (uniqueBundleSingleProductSystemSetting == 2 ? 0 : 1)) {
					//quantity scanned is the same as quantity required
					txtQuantityScanned.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
					btnErrorSticker.setEnabled(!((UniqueBundleForm)getParentDataEntryForm()).isCanCreateBundle());

				} else if (Integer.parseInt(txtQuantityScanned.getText()) < maxInventory) {
					//qty scanned < qty required
					txtQuantityScanned.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					btnErrorSticker.setEnabled(true);
				} else if (Integer.parseInt(txtQuantityScanned.getText()) > maxInventory) {
					//qty scanned > qty required
					txtQuantityScanned.setBackground(Color.orange);
					btnErrorSticker.setEnabled(true);
				}
			}
		}	
	}

	/**
	 * Method called when the Create Bundle button is pressed. The bundles are encoded as given by the operator.
	 */
	public void actionCreateBundle()
	{
		// Holds the typed ID before creation, the server's ID after it, or empty after a failure,
		// which controls label printing at the end.
		String idCode = "";

		if (isMultiScan) {

			// Blank fields count as 0; for example, 4 scanned of 5 required asks for confirmation,
			// and No or closing the dialog keeps the bundle open.
			int qtyRequired = txtMaxQuantity.getText() != null && !txtMaxQuantity.getText().trim().equals("") ? 
					Integer.parseInt(txtMaxQuantity.getText()) : 0;
			int qtyScan = txtQuantityScanned.getText() != null && !txtQuantityScanned.getText().trim().equals("") ? 
					Integer.parseInt(txtQuantityScanned.getText()) : 0;

			// A count mismatch asks for confirmation, and any answer other than Yes cancels creation.
			// showConfirmDialog returns YES_OPTION only for Yes.
			if (qtyRequired != qtyScan && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgBundleQty1") + " " + txtQuantityScanned.getText() + " " + res.getString("msgBundleQty2") + " " + txtMaxQuantity.getText() + "\n" + res.getString("msgBundleQty3"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION)) {
				return;
			}
		}
		try
		{
			// Reads the scanned ID even in generate mode, where the field is disabled and empty,
			// and passes it to the server as it is.
			idCode = txtBundleID.getText();

			// In scan mode an empty ID stops here with a prompt; the return inside try also skips
			// label printing.
			if (rbScanBundle.getSelectedValue() == 1 && idCode.equals("")){
				JOptionPane.showMessageDialog(this, res.getString("Scan_first_a_bundle_"));
				return;
			}

			// The server finishes the current bundle with the scanned or generated ID and the
			// required quantity, and returns the bundle ID to show and print.
			idCode = ProxyAppServer.getInstance().getScanMgr().createBundle(idCode, rbScanBundle.getSelectedValue() == 2/*Generate button*/, sfRequired.getIntValue());

			titlePreviousBundleID.setText(res.getString("titlePreviousBundleID_Text") + " " + idCode);

			// Resets the first tab for the next bundle; qtyScanned is zeroed before sfRequired, so
			// a change event from the reset does not send a new maximum to the server.
			btnCreateBundle.setEnabled(false);
			txtQuantityScanned.setText("0");
			qtyScanned = 0;
			txtProduct.setText("");
			txtSize.setText("");
			txtFinishingMethod.setText("");
			sfRequired.setIntValue(0);	
			txtBundleID.setText("");
			rbFromPool.setEnabled(true);
			if (!isMultiScan) {
				txtPrimaryID.requestFocus();
			}
			
			// Multi-scan also clears the scanned table, resets the parent form's scanned-ID list
			// and create flag, and closes the bundle fields' COM ports.
			if (isMultiScan) {
				txtMaxQuantity.setText("");					
				scannedUITable.clearTable();					
				((UniqueBundleForm)getParentDataEntryForm()).setAlreadyScannedID(new ArrayList());
				((UniqueBundleForm)getParentDataEntryForm()).setCanCreateBundle(true);
				btnClear.setEnabled(false);
				btnErrorSticker.setEnabled(false);
				// A NullPointerException from closing the ports is ignored; any other exception is
				// reported in a dialog.
				try {
					txtBundleID.closeComPorts();
					txtBundleID2.closeComPorts();
				} catch (NullPointerException nx) {
					// do nothing
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_open_comports_"));
				}
			}

		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_create"));

			// After a failure the ID is blanked so no label is printed.
			idCode = "";
		}

		// Prints a single bundle label for the new ID in the current business unit; a print
		// failure is only reported.
		if (idCode != null && !idCode.trim().equals(""))
		{
			//Print Sticker
			try
			{
				ArrayList ids = new ArrayList();
				ids.add(idCode);
				new PrintingBundleLabels(ids, ABSSettings.getCurrentBusinessUnit().getID()).doPrint();
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Method called when the Create Bundle button is pressed. The bundles are encoded as given by the operator.
	 */
	public void actionCreateBundle2()
	{

		// Stays null on failure or early return, so labels print only when creation returned IDs.
		ArrayList bundles = null;
		try
		{
			String idCode = txtBundleID2.getText();
			// In scan mode an empty ID stops here and focus goes back to the bundle ID field.
			if (rbScanBundle2.getSelectedValue() == 1 && idCode.equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("Scan_first_a_bundle_"));
				txtBundleID2.requestFocus();
				return;
			}

			// A customer ID of 0 is sent when no customer is selected, as in the general and
			// short-description pools.
			long customerID = 0L;
			if (srfCustomer2.getSelectedCustomer() != null) {
				customerID = srfCustomer2.getSelectedCustomer().getID();
			}
			// Asks the server for sfQuantity bundles of sfBundleQuantity items each, for the
			// stored product, size and finishing method; the returned list holds the new bundle
			// IDs.
			bundles = ProxyAppServer.getInstance().getScanMgr().createBundles(idCode, 
					rbScanBundle2.getSelectedValue() == 2/*Generate button*/,
					sfQuantity.getIntValue(), customerID, productID, sizeID, finishingMethodID, sfBundleQuantity.getIntValue(), 0, null);


			// The last ID in the list is shown as the previous bundle; for example, three
			// generated bundles show the third ID.
			if (bundles != null && bundles.size() != 0)
				idCode  = (String) bundles.get(bundles.size() - 1);
			else idCode = "";

			titlePreviousBundleID2.setText(res.getString("titlePreviousBundleID_Text") + " " + idCode);
			txtBundleID2.setText("");
			// Focus goes back to where the next bundle starts: the ID field for scanning, or the
			// count, reset to 1, for generation.
			if (rbScanBundle2.getSelectedValue() == 1)
			{
				txtBundleID2.requestFocus();
			}
			else {
				sfQuantity.requestFocus();
				sfQuantity.setIntValue(1);
			}

		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_create"));

			bundles = null;
		}

		// Prints one label per returned bundle ID in a single print run.
		if (bundles != null && bundles.size() > 0)
		{
			//Print Sticker/s
			try
			{
				new PrintingBundleLabels(bundles, ABSSettings.getCurrentBusinessUnit().getID()).doPrint();
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}

		}
		// With lav and the short-description pool, focus returns to the description field for the
		// next product.
		if (lav && rbFromPool2.getSelectedValue() == 2) {
			txtShortProdDesc.requestFocus();
		}

	}

	/**
	 * Complete information regarding on the unique bundle is copied on the screen.
	 *
	 * @param ub required unique bundle
	 */
	public void displayBundleInformation(UniqueBundle ub)
	{
		// A bundle without a customer shows the general pool; otherwise the customer pool with
		// that customer.
		rbFromPool.setSelectedValue(ub.getCustomer() == null ? 1 : 2);
		actionFromPool();
		srfCustomer.setPersistentObject(ub.getCustomer());

		// Missing descriptions in the current language show as empty text; a missing finishing
		// method clears the field.
		if (!isMultiScan) {
			txtProduct.setText(ub.getProduct().getCode(), ub.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : ub.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			txtSize.setText(ub.getSizeDefinition().getCode(), ub.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : ub.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
	
			if (ub.getFinishingMethod() != null)
				txtFinishingMethod.setText(ub.getFinishingMethod().getCode(), ub.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : ub.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			else txtFinishingMethod.setText("");
		} else {
			txtProduct.setText(ub.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : ub.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			txtSize.setText(ub.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : ub.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			
			if (ub.getFinishingMethod() != null)
				txtFinishingMethod.setText(ub.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : ub.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			else 
				txtFinishingMethod.setText("");
		}

		// Only the multi-scan count field is set here; the single-scan field is set through
		// checkQuantityScanned's colouring and not its text.
		if (isMultiScan) {
			txtQuantityScanned.setTextOnly(ub.getQuantity() + "");
		}
		// qtyScanned is set before sfRequired, so a change event from the spin field sees the
		// loaded count when it decides whether to update the server.
		qtyScanned = ub.getQuantity();
		sfRequired.setIntValue(ub.getMaxQuantity());

		if (isMultiScan) {
			txtMaxQuantity.setText(String.valueOf(ub.getMaxQuantity()));
		}

		// Colours the count and enables create or bundle-ID input as if the loaded items had just
		// been scanned.
		checkQuantityScanned(sfRequired.getIntValue());
		
	}

	/**
	 * No bundle is associated to the screen. The fields are initialized with their default values.
	 */
	public void clearInformation()
	{
		// Returns the first tab to its start state: general pool, pool choice enabled, empty
		// descriptions and zero counts.
		rbFromPool.setSelectedValue(1);
		rbFromPool.setEnabled(true);
		actionFromPool();
		txtProduct.setText("");
		txtSize.setText("");
		txtFinishingMethod.setText("");
		txtQuantityScanned.setText("0");
		// Zeroed before sfRequired, so a change event from the reset does not reach
		// updateMaxQuantityUniqueBundle.
		qtyScanned = 0;
		sfRequired.setIntValue(0);
	}

	/**
	 * Method for disconnecting all uniqueItems from an unfinished bundle
	 * @param ubID - the id of the unfinished bundle
	 * @throws Exception
	 */
	protected void disconnectAllUniqueItemsFromBundleAndCancelBundleScan(long ubID) throws Exception{
		//-------------------------------------
		// Update the last scan and the stay of the unique items in the bundle
		//-------------------------------------
		SelectionCriteria sc = new SelectionCriteria();
		// Selects every item link of the given bundle.
		sc.addCondition("uniqueBundle", 1, Long.valueOf(ubID), 9);
		ArrayList ubItemLinks = ProxyAppServer.getInstance().getScanMgr().getAllUniqueBundleItemLinks(sc);

		// With no links the method returns before loading the target stay, so nothing is changed.
		if (ubItemLinks == null || ubItemLinks.size() == 0)
			return;

		//Obtain the stay the unique items are moved to
		Stay uiStay = (Stay)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(ProxyAppServer.getInstance().getAppServerMgr().getStayID(1, 30, Locale.getDefault()),Stay.class);

		// Each link with an item has that item reloaded, its last scan's transaction type updated,
		// and its stay moved to the loaded stay, keeping the old stay as the previous one and
		// stamping the change time.
		for(Iterator itemsIt = ubItemLinks.iterator(); itemsIt.hasNext();){
			Object ui = itemsIt.next();
			// Entries that are not UniqueBundleItemLink, or that have no item, are skipped.
			if(ui instanceof UniqueBundleItemLink){
				UniqueBundleItemLink uiBundlelink = (UniqueBundleItemLink)ui;
				if (uiBundlelink.getUniqueItem() != null){

					//Load the unique item
					PersistentObject uit = ProxyAppServer.getInstance().getScanMgr().getUniqueItem(uiBundlelink.getUniqueItem().getID());
					// Items that fail to load or are not UniqueItem are skipped.
					if(uit != null && uit instanceof UniqueItem){

						//Update the transaction type of the last scan
						ProxyAppServer.getInstance().getScanMgr().updateTransactionTypeForLastScan(uit, 61, 0);

						((UniqueItem)uit).setPrevStay(((UniqueItem)uit).getStay());
						((UniqueItem)uit).setStay(uiStay);
						((UniqueItem)uit).setStayChangeDate(new Timestamp(System.currentTimeMillis()));

						// Each item is saved separately, so an exception part-way through leaves
						// earlier items already moved.
						ProxyAppServer.getInstance().getScanMgr().updateUniqueItem((UniqueItem)uit);
					}
				}
			}
		}
	}

	/**
	 * Class for creating the radiobutton group with Display options in Manage Unique Bundles.
	 */
	public class ShowUniqueBundlesRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Constructor
		 */
		public ShowUniqueBundlesRBBtnGroup()
		{
			// Option 2 is the general pool only, option 3 is bundles for one customer, and
			// populateUniqueBundles passes the general flag only for option 2.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("Show_General_and");
			optionValues[1] = 2;
			optionText[1] = res.getString("Show_General");
			optionValues[2] = 3;
			optionText[2] = res.getString("Show_Bundles_related");

		}
	}

	/**
	 * Class for creating the radiobutton group inside Show radio button options in the Manage Unique Bundles tab.
	 */
	public class ShowOnlyRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Constructor
		 */
		public ShowOnlyRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("Unique_Bundles_in");
			optionValues[1] = 2;
			optionText[1] = res.getString("Outscanned_Bundles");

		}
	}

	/**
	 * Class for the Show radiobutton in Manage Unique Bundles tab change action listener.
	 */
	private class ShowRBChangeListener implements PropertyChangeListener
	{
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			// One listener serves both maintain-tab groups; a Show Only change always asks for the
			// table to be filled.
			if (evt.getSource() == rbShow)
				actionShow();
			if (evt.getSource() == rbShowOnly)
				actionShowOnly(true /*populate the table*/);
		}
	}

	/**
	 * Method for the Show radio buttons actions for enabling/disabling depending on values selected.
	 */
	public void actionShow()
	{
		// The customer field is usable only for option 3; other options clear it so
		// populateUniqueBundles sends customer 0.
		if (rbShow.getSelectedValue() == 3)//Show bundles related to a customer
		{
			srfCustomer3.setEnabled(true);
		}
		else
		{
			srfCustomer3.setPersistentObject(null);
			srfCustomer3.setEnabled(false);
		}

		// Option 3 without a customer empties the table instead of querying.
		if (rbShow.getSelectedValue() == 3 && srfCustomer3.getSelectedCustomer() == null)
		{
			uniqueBundlesTable.getTableModel().removeAllRows();
		}
		else
		{
			// The table is only reloaded while the maintain tab (index 2) is showing; tabPane is
			// null during initialization, so nothing loads then.
			if (tabPane != null && tabPane.getSelectedIndex() == 2 ) populateUniqueBundles();
		}
	}

	/**
	 * Method for the Show Only radio buttons for the Show Bundles Related based on date in Maintain Unique Bundles second tab.
	 * @param populate - flag used to populate the table
	 */
	public void actionShowOnly(boolean populate)
	{
		// Outscanned bundles need a date, which starts as today; the other option clears the date
		// so it is sent as null.
		if (rbShowOnly.getSelectedValue() == 2)//Outscanned bundles
		{
			dfOutscanDate.setEnabled(true);
			dfOutscanDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		}
		else
		{
			dfOutscanDate.setEnabled(false);
			dfOutscanDate.setDate(null);
		}

		// The general-only view with no date is emptied instead of queried.
		if (rbShow.getSelectedValue() == 2/*general*/ && dfOutscanDate.getSQLDate() == null)
		{
			uniqueBundlesTable.getTableModel().removeAllRows();
		}
		else
		{
			if (populate)
			{
				if (tabPane != null && tabPane.getSelectedIndex() == 2) populateUniqueBundles();
			}
		}
	}

	/**
	 * Method for populating Unique Bundles table in Maintain Unique Bundles
	 */
	protected void populateUniqueBundles()
	{
		// 0 means no customer filter.
		long customerID = 0L;
		if (srfCustomer3.getSelectedCustomer() != null) 
		{
			customerID = srfCustomer3.getSelectedCustomer().getID();
		}

		// Sends the general-only flag, the customer ID or 0, and the outscan date or null to the
		// table's populate.
		uniqueBundlesTable.populate(rbShow.getSelectedValue() == 2/*GENERAL*/, customerID, dfOutscanDate.getSQLDate());
	}

	public void actionsAfterPopulateNonUniqueTable(){
		// Acts only when a product row is selected; focus moves to the field needed for the next
		// step.
		if (productsTable.getTable().getSelectedRow() >= 0) {

			if ((rbScanBundle2.getSelectedValue()) == 1){ 	

				txtBundleID2.requestFocus();
			} else {
				sfQuantity.requestFocus();
				// The select-all is deferred to a later event so it runs after the focus request
				// has been handled.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						((JSpinner.DefaultEditor)sfQuantity.getEditor()).getTextField().selectAll();
					}
				});
			}
		}
	}

	/**
	 * Bound to Enter on the products table in initializeBundleNonUniquePool.
	 */
	protected class EnterAction extends AbstractAction
	{
		public void actionPerformed( ActionEvent e )
		{	
			actionsAfterPopulateNonUniqueTable();
		}
	}

	//---------------------------
	//additional methods for multiread scanners
	//-----------------------------
	public void actionClear() {
		// Closing the ports first means a later failure still leaves them closed.
		try {
			txtBundleID.closeComPorts();
			txtBundleID2.closeComPorts();

			//cancel the creation of bundle => disconnect all ids from the bundle
			UniqueBundle ub = (UniqueBundle)ProxyAppServer.getInstance().getScanMgr().getUnfinishedBundle();
			// The server's unfinished bundle is undone: its items are moved out through
			// disconnectAllUniqueItemsFromBundleAndCancelBundleScan, then the bundle is deleted
			// and the server's current bundle cleared.
			if(ub != null){

				disconnectAllUniqueItemsFromBundleAndCancelBundleScan(ub.getID());

				//-------------------------------------
				// Delete bundle
				//-------------------------------------
				ProxyAppServer.getInstance().getScanMgr().genericDelete(ub.getID(), UniqueBundle.class);

				//make reference to unfinished bundle null
				ProxyAppServer.getInstance().getScanMgr().setCurrentUniqueBundle(null);
			}

			// The screen is reset only after the server steps succeed; an exception skips straight
			// to the dialog and leaves the fields as they were.
			btnCreateBundle.setEnabled(false);
			txtQuantityScanned.setText("0");
			qtyScanned = 0;
			txtProduct.setText("");
			txtSize.setText("");
			txtFinishingMethod.setText("");
			txtMaxQuantity.setText("0");
			sfRequired.setIntValue(0);
			txtBundleID.setText("");
			rbFromPool.setEnabled(true);

			//initialize list with ids scanned
			scannedUITable.clearTable();

			btnClear.setEnabled(false);
			btnErrorSticker.setEnabled(false);

			((UniqueBundleForm)getParentDataEntryForm()).setAlreadyScannedID(new ArrayList());
			((UniqueBundleForm)getParentDataEntryForm()).setCanCreateBundle(true);
		} catch (Exception e) {

			// Failures during clearing are reported with the create-failure message.
			ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_create"));
		}
	}

	/**
	 * Prints an error sticker for the scanned items and clears the screen.
	 */
	public void actionPrintErrorStick() {
		// Error sticker for the multi-scan bundle; the sticker's code is chosen from the scanned
		// items' error codes.
		PrintingBundleLabels pp = null;
		try {
			// 99 is the starting value; any lower code found on a scanned item replaces it.
			String errorCode = "99";
			if (scannedUITable.getTableModel().getDataArray() != null
					&& scannedUITable.getTableModel().getDataArray().size() > 0) {

				// Codes are compared as strings, so the smallest in text order wins; for example,
				// codes 14 and 09 give 09.
				Iterator it = scannedUITable.getTableModel().getDataArray().iterator();
				while (it.hasNext()) {
					UniqueItemScanInfo uisi = (UniqueItemScanInfo)it.next();
					if (uisi.getErrorCode() != null && !uisi.getErrorCode().equals("") 
							&& uisi.getErrorCode().compareTo(errorCode) < 0) {
						errorCode = uisi.getErrorCode();
					}
				}
				
				//---------------------------------------------------------
				// otherwise errorCode = '99' => we need to check the number of
				// scanned items and the quantity required (maybe they differ!!!)
				//---------------------------------------------------------
				if (errorCode.equals("99")) {
					// With no item error, a required count that differs from the scanned count
					// gives code 18; for example, 5 required and 4 scanned.
					if (Integer.parseInt(txtMaxQuantity.getText()) != Integer.parseInt(txtQuantityScanned.getText())) {
						errorCode = "18";
					}
				}
				
			}

			//print sticker
			pp = new PrintingBundleLabels(null, ABSSettings.getCurrentBusinessUnit().getID(), true, errorCode, "UniqueBundle");
			// The sticker is printed with no bundle IDs, only the error code and the UniqueBundle
			// source name.
			pp.doPrint();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			// The in-progress bundle is cancelled and the screen cleared whether or not printing
			// succeeded.
			actionClear();
		}
	}
	//---------------------------
	//end multiread scanners
	//--------------------------
}
