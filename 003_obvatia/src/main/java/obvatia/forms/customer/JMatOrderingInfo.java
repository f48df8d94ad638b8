/*
 * Backs a Swing data-entry panel for a mat ordering record tied to one customer's product list
 * entry. It shows that entry's customer, product and size as a read-only header above four tabs:
 * general attributes, logo file paths and colors, background colors, and an attached picture.
 * mapObjectToScreen fills the widgets from a MatOrderingInfo, mapScreenToObject copies them back,
 * and store then creates or updates the record through the contract manager. The fields imageFile,
 * imagePath and oldValueImageName are shared by findImage, loadImage and resetImage. Together they
 * decide when a typed or chosen file name is checked, loaded into the preview and later embedded
 * in the record. initialize must run before any layout or mapping, because every widget and radio
 * group model is built there.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;
import obvatia.forms.garment.JABSScrollablePicture;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JMatOrderingInfo extends JABSPresentationObject
{
	// ------
	// field area
	// ------
	ABSResourceBundle res;

	// Fields
	private JLabel lblCustomer;
	/**
	 * Read-only header fields, filled from the product list entry by fillDefaultFields and never
	 * written back to the record.
	 */
	private JABSRedisplayField txtCustomer;

	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;

	private JLabel lblSize;
	private JABSRedisplayField txtSize;

	private JLabel lblType;
	private JLabel lblCustomizationReason;
	private JLabel lblGrade;
	private JLabel lblSupplier;
	private JLabel lblBacking;
	private JLabel lblBorderWidth;
	private JLabel lblBorderMaterial;
	private JLabel lblThickness;
	private JLabel lblActualWidth;
	private JLabel lblActualLength;
	private JLabel lblShape;
	private JLabel lblCustomCut;
	private JLabel lblColorUsed;

	/**
	 * Each radio group yields one int that mapScreenToObject stores on the record; the values come
	 * from the matching group model class below.
	 */
	private ABSRBBtnGroup rbType;
	private ABSRBBtnGroup rbCustomReason;
	private ABSRBBtnGroup rbBacking;
	private ABSRBBtnGroup rbBorderWidth;
	private ABSRBBtnGroup rbThickness;
	private ABSRBBtnGroup rbShape;
	private ABSRBBtnGroup rbDirection;
	private JABSCheckBox cbCustomCut;

	private JABSStringTextField txtBorderMaterial;
	private JABSStringTextField txtColor;
	private JABSStringTextField txtColorUsed;

	/**
	 * Width and length take up to 7 characters with exactly one fraction digit, so a value is
	 * shown like 12.5.
	 */
	private JABSRealTextField dfActualWidth;
	private JABSRealTextField dfActualLength;

	private QualityGradeComboBox cmbGrade;
	private SupplierComboBox cmbSupplier;

	// Labels
	private ABSGridBagPanel panelGeneral;
	private JABSFaddingLabel titleGeneral;
	private JABSFaddingLabel titleSizeShape;
	private JABSFaddingLabel titleBackgroundColors;
	private JLabel lblFilePathOriginal;
	private JLabel lblFilePathProduction;
	private JLabel lblDirection;
	private JLabel lblColor;
	private JLabel lblFileImageName;

	private JABSStringTextField txtPathImageName;
	private JABSStringTextField txtFilePathOriginal;
	private ABSFileChooserButton btnFilePathOriginal;
	private JABSStringTextField txtFilePathProduction;
	private ABSFileChooserButton btnFilePathProduction;

	private JABSFaddingLabel titleLogo;
	private ABSGridBagPanel panelLogo;

	private JABSFaddingLabel titleImage;
	private ABSGridBagPanel gridPanelImage;

	/**
	 * Entry that links the record to a customer and product. It is set from outside, written into
	 * the record on mapping, and passed to both color tables; when it is null, mapObjectToScreen
	 * stops after clearing the header.
	 */
	private ProductListPerCustomer plpc;

	/**
	 * Two instances with different concrete classes: the first lists logo colors (colorUsed false)
	 * and the second lists background colors (colorUsed true).
	 */
	private MatColorTable matColorTable;
	private MatColorTable matColorUsedTable;

	private ABSGridBagPanel panelBackgroundColor;

	/**
	 * Absolute path of the last image loaded, used as the chooser's starting folder; empty until
	 * loadImage runs.
	 */
	private String imagePath;
	/**
	 * File waiting to be embedded into the record on the next mapScreenToObject. It is set only by
	 * loadImage and cleared by resetImage or an empty name field.
	 */
	private File imageFile;

	// New Components - image associated with the item
	private ABSFileChooserButton btnChooseImage;
	// Value of image name retrived from db - used to verify that user changed
	// it
	private String oldValueImageName = "";
	// Image icon
	private JABSScrollablePicture lblBackgroungImage;

	// Main tabbed pane
	private JTabbedPane tabbedPane;

	// ---------
	// constructor
	// ---------

	public JMatOrderingInfo()
	{
		// The current object is a fresh MatOrderingInfo until load or the framework replaces it.
		super();

		// Create BO
		setCurrentObject(new MatOrderingInfo());
	}

	// ---------
	// public methods
	// ---------

	public void create() throws Exception
	{
	}

	public void setProdListPerCustomer(ProductListPerCustomer plpc)
	{
		// Must be set before mapObjectToScreen, or only the default-clearing path runs and the
		// tabs stay unfilled.
		this.plpc = plpc;
	}

	public PersistentObject load(long id) throws Exception
	{
		// Loads the record by id through the contract manager's generic load and casts it; the
		// caller gets it as a PersistentObject.
		MatOrderingInfo mat = (MatOrderingInfo)ProxyAppServer.getInstance()
				.getContractMgr().genericLoad(id, MatOrderingInfo.class);
		return mat;
	}

	public void remove() throws Exception
	{
	}

	/**
	 * Clears the dialog's held record first, so the dialog only keeps one when this call leaves it
	 * there on purpose.
	 */
	public void store() throws Exception
	{
		((MatOrderingInfoDialog)getParentDataEntryForm()).setMatInfo(null);
		// Mode 1 takes the create path. The record is handed to the dialog first, so if the entry
		// has no persisted product list, the dialog still holds the unsaved record.
		if (getMode() == 1)
		{
			MatOrderingInfo matInfo = (MatOrderingInfo)getCurrentObject();
			((MatOrderingInfoDialog)getParentDataEntryForm())
					.setMatInfo(matInfo);
			// A missing entry, or one whose ID is still -1, means no server row exists to link to,
			// so creation is skipped and the dialog keeps the record.
			if (matInfo.getProductListPerCustomer() != null
					&& matInfo.getProductListPerCustomer().getID() != -1)
			{
				// After a successful create the dialog's reference is cleared again, so it does
				// not hold a record that is already stored.
				ProxyAppServer.getInstance().getContractMgr()
						.genericCreate(getCurrentObject());
				((MatOrderingInfoDialog)getParentDataEntryForm())
						.setMatInfo(null);
			}
		}
		else
		{
			// Any mode other than 1 updates the existing record in place.
			ProxyAppServer.getInstance().getContractMgr()
					.genericUpdate(getCurrentObject());
		}
	}

	// ---------
	// protected methods
	// ---------

	protected void mapScreenToObject(PersistentObject po)
	{
		// Copies every widget into the record. The product list entry comes from the plpc field,
		// not from a widget, so the header cannot change it.
		MatOrderingInfo mat = (MatOrderingInfo)po;

		mat.setActualLength(dfActualLength.getValue());
		mat.setActualWidth(dfActualWidth.getValue());
		mat.setBacking(rbBacking.getSelectedValue());
		mat.setBorderMaterial(txtBorderMaterial.getText());
		mat.setBorderWidth(rbBorderWidth.getSelectedValue());
		mat.setColorPaletteLogo(txtColor.getText());
		mat.setCustomCut(cbCustomCut.isSelected());
		mat.setCustomizationReason(rbCustomReason.getSelectedValue());
		mat.setDirection(rbDirection.getSelectedValue());
		mat.setLogoFilePathOriginal(txtFilePathOriginal.getText());
		mat.setLogoFilePathProduction(txtFilePathProduction.getText());
		mat.setMatOrderingInfoType(rbType.getSelectedValue());
		mat.setProductListPerCustomer(plpc);
		// The combo boxes hold the business objects themselves, so the selected item is cast
		// straight to QualityGrade and Supplier.
		mat.setQualityGrade((QualityGrade)cmbGrade.getSelectedItem());
		mat.setSupplier((Supplier)cmbSupplier.getSelectedItem());
		mat.setShape(rbShape.getSelectedValue());
		mat.setThickness(rbThickness.getSelectedValue());
		mat.setColorPaletteBackground(txtColorUsed.getText());

		// Handle image by using an internal field
		mat.setMatImageName(txtPathImageName.getText());

		// Update internal image if we need to do so
		if (imageFile != null)
		{
			try
			{
				// The image bytes are rebuilt only when a file was picked or typed during this
				// session. An exception goes to ExceptionHandler and does not stop the mapping, so
				// the rest of the record still carries the screen values.
				mat.buidInternalImageFromFile(imageFile);
			}
			catch (Exception ex)
			{
				// Delegate the exception to the handler
				ExceptionHandler.handle(ex);
			}
		}
	}

	protected void mapObjectToScreen(PersistentObject po)
	{
		// fillDefaultFields runs first, so the header and, in mode 1, the radio defaults are set
		// even when no entry is attached.
		MatOrderingInfo mat = (MatOrderingInfo)po;

		fillDefaultFields();

		// If we set no product just exit
		if (plpc == null)
		{
			return;
		}

		// Each radio group is selected by the stored int, which must be one of the option values
		// defined in the group model classes.
		rbType.setSelectedValue(mat.getMatOrderingInfoType());
		rbCustomReason.setSelectedValue(mat.getCustomizationReason());
		rbBacking.setSelectedValue(mat.getBacking());
		cmbGrade.setSelectedItem(mat.getQualityGrade());
		cmbSupplier.setSelectedItem(mat.getSupplier());
		rbBorderWidth.setSelectedValue(mat.getBorderWidth());
		txtBorderMaterial.setText(mat.getBorderMaterial());
		rbThickness.setSelectedValue(mat.getThickness());
		rbShape.setSelectedValue(mat.getShape());
		dfActualWidth.setValue(mat.getActualWidth());
		dfActualLength.setValue(mat.getActualLength());
		cbCustomCut.setSelected(mat.isCustomCut());
		txtColor.setText(mat.getColorPaletteLogo());
		rbDirection.setSelectedValue(mat.getDirection());
		txtFilePathOriginal.setText(mat.getLogoFilePathOriginal());
		// The chooser starts in the stored path only when one is present; otherwise it keeps the
		// separator root set in initialize.
		if (mat.getLogoFilePathOriginal() != null
				&& !mat.getLogoFilePathOriginal().equals(""))
			btnFilePathOriginal.setStartedLocation(mat
					.getLogoFilePathOriginal());
		txtFilePathProduction.setText(mat.getLogoFilePathProduction());
		if (mat.getLogoFilePathProduction() != null
				&& !mat.getLogoFilePathProduction().equals(""))
			btnFilePathProduction.setStartedLocation(mat
					.getLogoFilePathProduction());
		// Both tables need the entry and their colorUsed flag before populate, since populate
		// reads them.
		txtColorUsed.setText(mat.getColorPaletteBackground());
		// Populate the color tables
		matColorTable.setProductListPerCustomer(plpc);
		matColorTable.setColorUsed(false);
		matColorUsedTable.setProductListPerCustomer(plpc);
		matColorUsedTable.setColorUsed(true);
		matColorTable.populate();
		matColorUsedTable.populate();
		// Set image name
		txtPathImageName.setText(mat.getMatImageName());
		// Get the contained image with this instance and load it into the ui
		// label
		ImageIcon imageicon = mat.buildImageIconFromInternalImage();
		// The preview is rebuilt from the image stored inside the record, not from a file on disk.
		lblBackgroungImage.setIcon(imageicon);

		// Save the old image name for checking with the new one
		oldValueImageName = mat.getMatImageName();
	}

	// -------
	// private methods
	// -------

	protected void initialize()
	{
		// The bundle must be loaded first: every label and each radio group model constructor
		// below reads res.
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		// New Components - image associated with the item
		imagePath = "";
		// Focus and tab change listeners that trigger the image lookup
		MyFocusAdapterChooserBtn faBtn = new MyFocusAdapterChooserBtn();
		// The tab change listener makes switching tabs run findImage, so a name typed on the image
		// tab is checked when the user leaves it.
		MyChangeListener cl = new MyChangeListener();

		// Customer
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		// Product
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text2"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblProduct.setLabelFor(txtProduct);

		// Size
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize1"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSize.setLabelFor(txtSize);

		// Type
		lblType = new JLabel();
		lblType.setText(res.getString("lblType"));

		// Customization reason
		lblCustomizationReason = new JLabel();
		lblCustomizationReason.setText(res.getString("lblCustomizationReason"));

		// Grade
		lblGrade = new JLabel();
		lblGrade.setText(res.getString("lblGrade"));
		// Grade and supplier are marked not-null, so the base validation presumably refuses an
		// empty selection; the supplier list is fetched once here through refresh.
		cmbGrade = QualityGradeComboBox.createComboBox(false);
		cmbGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbGrade.setNotNull(true);
		lblGrade.setLabelFor(cmbGrade);

		// Supplier
		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("lblSupplier"));
		cmbSupplier = SupplierComboBox.createComboBox();
		cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSupplier.setNotNull(true);
		lblSupplier.setLabelFor(cmbSupplier);
		cmbSupplier.refresh();

		// Backing
		lblBacking = new JLabel();
		lblBacking.setText(res.getString("lblBacking"));

		// Border width
		lblBorderWidth = new JLabel();
		lblBorderWidth.setText(res.getString("lblBorderWidth"));

		// Border material
		lblBorderMaterial = new JLabel();
		lblBorderMaterial.setText(res.getString("lblBorderMaterial"));
		// The 30-character limit is enforced by the field itself; the other text fields follow the
		// same pattern.
		txtBorderMaterial = new JABSStringTextField();
		txtBorderMaterial.setNoOfChars(30);
		txtBorderMaterial.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblBorderMaterial.setLabelFor(txtBorderMaterial);
		txtBorderMaterial.setNotNull(false);

		// Thickness
		lblThickness = new JLabel();
		lblThickness.setText(res.getString("lblThickness"));

		// Actual width
		lblActualWidth = new JLabel();
		lblActualWidth.setText(res.getString("lblActualWidth"));
		dfActualWidth = new JABSRealTextField();
		dfActualWidth.setNoOfChars(7);
		dfActualWidth.setFractionDigits(1);
		dfActualWidth.useFixedFractionDigits(true);
		dfActualWidth.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		dfActualWidth.setNotNull(false);
		lblActualWidth.setLabelFor(dfActualWidth);

		// Actual length
		lblActualLength = new JLabel();
		lblActualLength.setText(res.getString("lblActualLength"));
		dfActualLength = new JABSRealTextField();
		dfActualLength.setNoOfChars(7);
		dfActualLength.setFractionDigits(1);
		dfActualLength.useFixedFractionDigits(true);
		dfActualLength.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		dfActualLength.setNotNull(false);
		lblActualLength.setLabelFor(dfActualLength);

		// Shape
		lblShape = new JLabel();
		lblShape.setText(res.getString("lblShape"));

		// Section titles
		titleGeneral = new JABSFaddingLabel();
		titleGeneral.setText(res.getString("titleGeneral"));

		titleSizeShape = new JABSFaddingLabel();
		titleSizeShape.setText(res.getString("titleSize_Shape"));

		titleLogo = new JABSFaddingLabel();
		titleLogo.setText(res.getString("titleTabLogo"));

		titleBackgroundColors = new JABSFaddingLabel();
		titleBackgroundColors.setText(res.getString("titleBackgroundColor"));

		titleImage = new JABSFaddingLabel();
		titleImage.setText(res.getString("titleImage"));

		// Radio Buttons
		rbType = new TypeRBBtnGroup().createABSRBBtnGroup();
		rbCustomReason = new CustomReasonRBBtnGroup().createABSRBBtnGroup();
		rbBacking = new BackingRBBtnGroup().createABSRBBtnGroup();
		rbBorderWidth = new BorderWidthRBBtnGroup().createABSRBBtnGroup();
		rbThickness = new ThicknessRBBtnGroup().createABSRBBtnGroup();
		rbShape = new ShapeRBBtnGroup().createABSRBBtnGroup();
		rbDirection = new DirectionRBBtnGroup().createABSRBBtnGroup();

		// Others...
		cbCustomCut = new JABSCheckBox();
		cbCustomCut.setText(res.getString("cbCustomCut"));

		lblFilePathOriginal = new JLabel();
		lblFilePathOriginal.setText(res.getString("lblFilePathOriginal"));
		txtFilePathOriginal = new JABSStringTextField();
		txtFilePathOriginal.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFilePathOriginal.setNoOfChars(60);
		txtFilePathOriginal.setNotNull(false);
		lblFilePathOriginal.setLabelFor(txtFilePathOriginal);

		// Both logo path choosers take any file type and write the chosen path straight into their
		// paired text field.
		btnFilePathOriginal = new ABSFileChooserButton(true);
		btnFilePathOriginal.setTitle(res.getString("btnChooseFile_Title"));
		btnFilePathOriginal.setNoFilter();
		btnFilePathOriginal.setStartedLocation("" + File.separatorChar);
		btnFilePathOriginal.setSyncronizeTextField(txtFilePathOriginal);
		btnFilePathOriginal.setPreferredSize(new Dimension(20, 20));

		lblFilePathProduction = new JLabel();
		lblFilePathProduction
				.setText(res.getString("lblFilePathProduction"));
		txtFilePathProduction = new JABSStringTextField();
		txtFilePathProduction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFilePathProduction.setNoOfChars(60);
		txtFilePathProduction.setNotNull(false);
		lblFilePathProduction.setLabelFor(txtFilePathProduction);

		btnFilePathProduction = new ABSFileChooserButton(true);
		btnFilePathProduction.setTitle(res.getString("btnChooseFile_Title"));
		btnFilePathProduction.setNoFilter();
		btnFilePathProduction.setStartedLocation("" + File.separatorChar);
		btnFilePathProduction.setSyncronizeTextField(txtFilePathProduction);
		btnFilePathProduction.setPreferredSize(new Dimension(20, 20));

		lblDirection = new JLabel();
		lblDirection.setText(res.getString("lblDirection"));

		lblColor = new JLabel();
		lblColor.setText(res.getString("lblColor"));
		txtColor = new JABSStringTextField();
		txtColor.setNoOfChars(30);
		txtColor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblColor.setLabelFor(txtColor);
		txtColor.setNotNull(false);
		// The constructor receives this panel, so the table can reach back into the form.
		matColorTable = new MatColorNormalTable(this);
		matColorTable.setOneFaddingLabel();
		matColorTable.setPreferredSize(new Dimension(210, 200));
		
		lblColorUsed = new JLabel();
		lblColorUsed.setText(res
				.getString("lblColorUsed"));
		txtColorUsed = new JABSStringTextField();
		txtColorUsed.setNoOfChars(30);
		txtColorUsed.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblColorUsed.setLabelFor(txtColorUsed);
		txtColorUsed.setNotNull(false);
		matColorUsedTable = new MatColorUsedTable(this);
		matColorUsedTable.setOneFaddingLabel();
		matColorUsedTable.setPreferredSize(new Dimension(210, 200));

		// New Components - image associated with the item
		lblFileImageName = new JLabel();
		lblFileImageName.setText(res.getString("lblFileImage"));
		txtPathImageName = new JABSStringTextField();
		txtPathImageName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtPathImageName.setNoOfChars(60);
		txtPathImageName.setNotNull(false);
		lblFileImageName.setLabelFor(txtPathImageName);
		// Pressing Enter in the name field runs the full check and load.
		txtPathImageName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				findImage();
			}
		});

		// Image file chooser
		btnChooseImage = new ABSFileChooserButton()
		{
			// After the base class handles the selection, the chosen file is loaded at once, so
			// the preview updates without waiting for a focus or tab change.
			public void putSelectedFile()
			{
				super.putSelectedFile();
				loadImage(file);
			}
		};
		btnChooseImage.setTitle(res.getString("btnChooseImage_Title"));
		// Extensions are listed in both cases; findImage applies the same three types to typed
		// names, ignoring case.
		ArrayList filters = new ArrayList();
		filters.add("gif");
		filters.add("GIF");
		filters.add("jpg");
		filters.add("JPG");
		filters.add("jpeg");
		filters.add("JPEG");
		btnChooseImage.setFilters(filters, res
				.getString("btnChooseImage_Filters"));
		// imagePath is still empty here; loadImage later moves the start folder to the last image
		// chosen.
		btnChooseImage.setStartedLocation(imagePath);
		btnChooseImage.setSyncronizeTextField(txtPathImageName);
		// Check the image when the chooser button gains focus
		btnChooseImage.addFocusListener(faBtn);

		// Image not selected
		lblBackgroungImage = new JABSScrollablePicture(null);

		// Main tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(cl);
	}

	protected void jbInit()
	{
		// initialize must come first, since every component placed below is created there.
		initialize();

		// Add header
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Header grid: customer, product and size each take one row, with the label in column 1
		// and the value in column 2.
		gridBagPanel.addComponent(lblCustomer, 1, 1);
		gridBagPanel.addComponent(txtCustomer, 1, 2);
		gridBagPanel.addComponent(lblProduct, 2, 1);
		gridBagPanel.addComponent(txtProduct, 2, 2);
		gridBagPanel.addComponent(lblSize, 3, 1);
		gridBagPanel.addComponent(txtSize, 3, 2);

		// Build general tab with all attributes
		panelGeneral = new ABSGridBagPanel();
		// The radio buttons of a group sit on one row, one column each from column 2, so a
		// four-option group reaches column 5.
		panelGeneral.addFilledComponent(titleGeneral, 1, 1, 5, 1, 2);
		panelGeneral.addComponent(lblType, 2, 1, 1, 1);
		panelGeneral.addComponent(rbType.getRBButton(1), 2, 2);
		panelGeneral.addComponent(rbType.getRBButton(2), 2, 3);
		panelGeneral.addComponent(rbType.getRBButton(3), 2, 4);
		panelGeneral.addComponent(lblCustomizationReason, 3, 1, 1, 1);
		panelGeneral.addComponent(rbCustomReason.getRBButton(1), 3, 2);
		panelGeneral.addComponent(rbCustomReason.getRBButton(2), 3, 3);
		panelGeneral.addComponent(rbCustomReason.getRBButton(3), 3, 4);
		panelGeneral.addComponent(lblGrade, 4, 1, 1, 1);
		panelGeneral.addComponent(cmbGrade, 4, 2, 3, 1);
		panelGeneral.addComponent(lblSupplier, 5, 1, 1, 1);
		panelGeneral.addComponent(cmbSupplier, 5, 2, 3, 1);
		panelGeneral.addComponent(lblBacking, 6, 1, 1, 1);
		panelGeneral.addComponent(rbBacking.getRBButton(1), 6, 2);
		panelGeneral.addComponent(rbBacking.getRBButton(2), 6, 3);
		panelGeneral.addComponent(rbBacking.getRBButton(3), 6, 4);
		panelGeneral.addComponent(lblBorderWidth, 7, 1, 1, 1);
		panelGeneral.addComponent(rbBorderWidth.getRBButton(1), 7, 2);
		panelGeneral.addComponent(rbBorderWidth.getRBButton(2), 7, 3);
		panelGeneral.addComponent(lblBorderMaterial, 8, 1, 1, 1);
		panelGeneral.addComponent(txtBorderMaterial, 8, 2, 3, 1);
		panelGeneral.addComponent(lblThickness, 9, 1, 1, 1);
		panelGeneral.addComponent(rbThickness.getRBButton(1), 9, 2);
		panelGeneral.addComponent(rbThickness.getRBButton(2), 9, 3);
		panelGeneral.addComponent(rbThickness.getRBButton(3), 9, 4);
		panelGeneral.addComponent(rbThickness.getRBButton(4), 9, 5);
		panelGeneral.addFilledComponent(titleSizeShape, 10, 1, 5, 1, 2);
		panelGeneral.addComponent(lblActualWidth, 11, 1);
		panelGeneral.addComponent(dfActualWidth, 11, 2);
		panelGeneral.addComponent(lblActualLength, 12, 1);
		panelGeneral.addComponent(dfActualLength, 12, 2);
		panelGeneral.addComponent(lblShape, 13, 1);
		panelGeneral.addComponent(rbShape.getRBButton(1), 13, 2);
		panelGeneral.addComponent(rbShape.getRBButton(2), 13, 3);
		panelGeneral.addComponent(rbShape.getRBButton(3), 13, 4);
		panelGeneral.addComponent(rbShape.getRBButton(4), 13, 5);
		panelGeneral.addComponent(cbCustomCut, 14, 2);
		// Add to tabbed pane
		tabbedPane.addTab(res.getString("titleGeneral"), panelGeneral);

		// build logo tab
		panelLogo = new ABSGridBagPanel();
		panelLogo.addFilledComponent(titleLogo, 1, 1, 4, 1, 2);
		panelLogo.addComponent(lblFilePathOriginal, 2, 1);
		panelLogo.addComponent(txtFilePathOriginal, 2, 2, 2, 1);
		panelLogo.addAnchoredComponent(btnFilePathOriginal, 2, 4, 1, 1,
                        17);
		panelLogo.addComponent(lblFilePathProduction, 3, 1);
		panelLogo.addComponent(txtFilePathProduction, 3, 2, 2, 1);
		panelLogo.addAnchoredComponent(btnFilePathProduction, 3, 4, 1, 1,
                        17);		
		panelLogo.addComponent(lblDirection, 4, 1);
		panelLogo.addComponent(rbDirection.getRBButton(1), 4, 2, 1, 1);
		panelLogo.addComponent(rbDirection.getRBButton(2), 4, 3, 1, 1);
		panelLogo.addComponent(lblColor, 5, 1);
		panelLogo.addComponent(txtColor, 5, 2, 3, 1);
		// The grid goes NORTH and the color table goes CENTER, so the table takes whatever height
		// remains.
		JPanel dummyPanel = new JPanel();
		dummyPanel.setLayout(new BorderLayout());
		dummyPanel.add(panelLogo, BorderLayout.NORTH);
		dummyPanel.add(matColorTable, BorderLayout.CENTER);
		// Add to tabbed pane
		tabbedPane.addTab(res.getString("titleTabLogo"), dummyPanel);
		
		// Add Background Color Tab
		JPanel panelBackground = new JPanel();
		panelBackground.setLayout(new BorderLayout());
		panelBackgroundColor = new ABSGridBagPanel();
		panelBackgroundColor.addFilledComponent(titleBackgroundColors,1,1,4,1,2);
		panelBackgroundColor.addComponent(lblColorUsed, 2, 1);
		panelBackgroundColor.addComponent(txtColorUsed, 2, 2, 2, 1);
		panelBackgroundColor.addFilledComponent(matColorUsedTable, 3, 1, 4, 1, 1);
		panelBackground.add(panelBackgroundColor, BorderLayout.NORTH);
		panelBackground.add(matColorUsedTable, BorderLayout.CENTER);
		tabbedPane.addTab(res.getString("titleBackgroundColor"), panelBackground);
		
		// Add image tab
		gridPanelImage = new ABSGridBagPanel();
		gridPanelImage.addFilledComponent(titleImage, 1, 1, 5, 1, 2);
		gridPanelImage.addComponent(lblFileImageName, 2, 1);
		gridPanelImage.addComponent(txtPathImageName, 2, 2, 2, 1);
		btnChooseImage.setPreferredSize(new Dimension(20, 20));
		gridPanelImage.addComponent(btnChooseImage, 2, 5, 1, 1);
		// The picture sits in a 500x300 scroll pane, so a large image can be scrolled instead of
		// stretching the dialog.
		JScrollPane scrollPane = new JScrollPane(lblBackgroungImage);
		scrollPane.setPreferredSize(new Dimension(500, 300));
		JPanel panelImage = new JPanel(new BorderLayout());
		panelImage.add(gridPanelImage, BorderLayout.NORTH);
		panelImage.add(scrollPane, BorderLayout.CENTER);
		// Add to tabbed pane
		tabbedPane.addTab(res.getString("titleImage"), panelImage);

		// Handle objects
		setLayout(new BorderLayout());
		// Final layout: the header is fixed at the top and the tabs fill the rest.
		add(gridBagPanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Find the image specified by the user in the image file name field
	 */
	private boolean findImage()
	{
		// A full check: a changed name is checked and loaded, and a problem shows an error dialog.
		return findImage(false);
	}

	/**
	 * Returns false only when a changed name fails the file or type check; callers such as
	 * validateObject use that to refuse saving.
	 */
	private boolean findImage(boolean forceExit)
	{
		// An empty field, or the not-null placeholder text UIManager supplies, means no image: the
		// preview and pending file are cleared and the check passes.
		if (txtPathImageName.getText().equals("") || txtPathImageName == null
				|| txtPathImageName.getText().equals(UIManager
						.getString("ABSDataEntryField.notNullText")))
		{
			lblBackgroungImage.setIcon(null);
			imageFile = null;
			return true;
		}
		// Light mode stops here, after only the empty-name handling.
		if (forceExit)
			return true;

		// The the value of the text field is different from the original one
		if (!txtPathImageName.getText().equals(oldValueImageName))
		{
			// Check file exist
			File f = new File(txtPathImageName.getText());
			// A missing path or a directory clears the image state and reports failure.
			if (!f.isFile())
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgImage_file_not_found_"), res
						.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				resetImage();
				return false;
			}
			// Check for type
			if (!(f.getName().toLowerCase().endsWith(".gif")
					|| f.getName().toLowerCase().endsWith(".jpg") || f
					.getName().toLowerCase().endsWith(".jpeg")))
			{
				JOptionPane.showMessageDialog(this, res
						.getString("msgImage_type_not"), res
						.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				resetImage();
				return false;
			}
			// The field is cut down to the bare file name, e.g. "/tmp/logo.JPG" becomes
			// "logo.JPG". loadImage then stores that name as the old value, so the next check sees
			// no change.
			txtPathImageName.setText(f.getName());
			// Load image passing the file descriptor
			loadImage(f);
		}
		return true;
	}

	/**
	 * Shared by the typed-name path and the chooser button; thisFile keeps the full location even
	 * when the field shows only the name.
	 */
	private void loadImage(File thisFile)
	{
		// Ok we load so the next validation should not reload as equals; we set
		// it in order to make it sure
		oldValueImageName = txtPathImageName.getText();
		// Save the image file
		imageFile = thisFile;
		imagePath = thisFile.getAbsolutePath();
		btnChooseImage.setStartedLocation(imagePath);
		// ImageIcon loads the file synchronously; any status other than COMPLETE counts as a
		// failed load.
		ImageIcon ic = new ImageIcon(imagePath);
		// Test whether the image was loaded
		if (ic.getImageLoadStatus() != java.awt.MediaTracker.COMPLETE)
		{
			JOptionPane.showMessageDialog(this, res
					.getString("msgImage_could_not_be"), res
					.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			resetImage();
		}
		else
			lblBackgroungImage.setIcon(ic);
	}

	/**
	 * Clears the name, preview and pending file. The old value becomes "x", so any name entered
	 * later other than "x" counts as changed and is checked again.
	 */
	private void resetImage()
	{
		txtPathImageName.setText("");
		lblBackgroungImage.setIcon(null);
		imageFile = null;
		oldValueImageName = "x";
	}

	/**
	 * Validates this form, then lets the base class run its own checks.
	 */
	protected boolean validateObject()
	{
		// First we verify that image name length does not exceed 60 chars
		if (txtPathImageName.getText() != null
				&& txtPathImageName.getText().length() > 60)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgImageName"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A changed name that is missing, of the wrong type or unreadable blocks the save.
		if (!findImage())
			return false;
		return super.validateObject();
	}

	/**
	 * Focus handler that looks up the image when a component other than the
	 * image name field gains focus
	 */
	private class MyFocusAdapter extends FocusAdapter
	{
		/**
		 * Any focus source other than the name field itself runs the full check.
		 */
		public void focusGained(FocusEvent e)
		{
			if (e.getSource() != txtPathImageName)
				findImage();
		}
	}

	/**
	 * Focus handler for the image chooser button; only checks whether an
	 * image name is set
	 */
	private class MyFocusAdapterChooserBtn extends FocusAdapter
	{
		/**
		 * Runs only the light check, which clears the image when the name is empty and never opens
		 * a dialog.
		 */
		public void focusGained(FocusEvent e)
		{
			if (e.getSource() != txtPathImageName)
				findImage(true);
		}
	}

	/**
	 * Tab change handler that looks up the image whenever the selected tab
	 * changes
	 */
	private class MyChangeListener implements ChangeListener
	{
		/**
		 * Fires on every tab switch, including switches away from tabs other than the image tab.
		 */
		public void stateChanged(ChangeEvent evt)
		{
			findImage();
		}
	}

	/**
	 * Define all Mat Ordering Info Type with radio buttons
	 */
	private class TypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		TypeRBBtnGroup()
		{

			// Each index pairs a stored value with its label. Both arrays must be the same length,
			// and jbInit places exactly that many buttons.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbTypeCustom");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbTypeLogo");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbTypeOther");
		}
	}

	/**
	 * Define all Mat Ordering Info Backing with radio buttons
	 */
	private class BackingRBBtnGroup extends ABSRBBtnGroupModel
	{
		BackingRBBtnGroup()
		{

			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbBackingCleated");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbBackingSmooth");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbBackingPictureFrame");
		}
	}

	/**
	 * Define all Mat Ordering Info Customization reason with radio buttons
	 */
	private class CustomReasonRBBtnGroup extends ABSRBBtnGroupModel
	{
		CustomReasonRBBtnGroup()
		{

			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomRsnNotApplicable");

			// The values are not in button order: the middle button stores 3 and the last stores
			// 2, so a record holding 2 selects the third button.
			optionValues[1] = 3;
			optionText[1] = res.getString("rbCustomRsnAlwaysMatch");

			optionValues[2] = 2;
			optionText[2] = res.getString("rbCustomRsnCustomerDamaged");
		}
	}

	/**
	 * Define all Mat Ordering Info Border Width with radio buttons
	 */
	private class BorderWidthRBBtnGroup extends ABSRBBtnGroupModel
	{
		BorderWidthRBBtnGroup()
		{

			// Only two options exist, so jbInit places buttons 1 and 2.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbBorderWidthStandard");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbBorderWidthNone");
		}
	}

	/**
	 * Define all Mat Ordering Info Thickness with radio buttons
	 */
	private class ThicknessRBBtnGroup extends ABSRBBtnGroupModel
	{
		ThicknessRBBtnGroup()
		{

			// Four options, matching the four thickness buttons in row 9 of the general tab.
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbThickness1");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbThickness2");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbThickness3");

			optionValues[3] = 4;
			optionText[3] = res.getString("rbThickness4");
		}
	}

	/**
	 * Define all Mat Ordering Info Shape with radio buttons
	 */
	private class ShapeRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShapeRBBtnGroup()
		{

			// Four options, matching the four shape buttons in row 13 of the general tab.
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbShape_Rectangular");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbShape_Round");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbShape_Oval");

			optionValues[3] = 4;
			optionText[3] = res.getString("rbShape_CurvedCorners");
		}
	}

	/**
	 * Define all Mat Ordering Info Direction with radio buttons
	 */
	private class DirectionRBBtnGroup extends ABSRBBtnGroupModel
	{
		DirectionRBBtnGroup()
		{

			// Two options, placed on the logo tab rather than the general tab.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbHorizointal");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbVertical");
		}
	}
	
	/**
	 * Fills the header from the product list entry, and in mode 1 also clears the radio
	 * selections.
	 */
	public void fillDefaultFields()
	{
		// Get product list per customer and retrive product & customer details
		if (plpc == null)
		{
			// With no entry, the header is blanked and both color tables are emptied, so nothing
			// from a previous record stays on screen.
			txtCustomer.setText("");
			txtProduct.setText("");
			txtSize.setText("");
			matColorTable.getTableModel().removeAllRows();
			matColorUsedTable.getTableModel().removeAllRows();
			return;
		}

		// CUSTOMER
		txtCustomer.setText(String.valueOf(plpc.getCustomer().getNumber()), plpc
				.getCustomer().getName(), plpc.getCustomer().isDisplayInactive());
		
		// PRODUCT
		if (plpc.getProduct() != null )
		{
			// The description is looked up in the current language; when none exists, null is
			// passed instead of failing.
			DescriptionObject dObj = plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage());
			txtProduct.setText(
					plpc.getProduct().getCode(),
					dObj == null? null: dObj.getDescription(),
					!plpc.getProduct().isActive());
		}
		else
		{
			txtProduct.setText("");
		}
		
		// SIZE
		if (plpc.getSizeDefinition() != null)
		{
			DescriptionObject dObj = plpc.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage());
			txtSize.setText(
					plpc.getSizeDefinition().getCode(),
					dObj == null? null: dObj.getDescription(),
					!plpc.getSizeDefinition().isProductSizeDefined());
		}
		else
		{
			txtSize.setText("");
		}
		
		// Set all possible values for new MatOrdering info
		if (getMode() == 1)
		{
			// 0 is a value none of the option arrays above uses, so these groups start with no
			// matching option for a new record.
			rbType.setSelectedValue(0);
			rbCustomReason.setSelectedValue(0);
			rbBacking.setSelectedValue(0);
			rbBorderWidth.setSelectedValue(0);
			rbThickness.setSelectedValue(0);
			rbShape.setSelectedValue(0);
			rbDirection.setSelectedValue(0);
			// Both color tables get access level 1 only in mode 1; other modes keep whatever level
			// they already have.
			matColorTable.setAccessLevel(1);
			matColorUsedTable.setAccessLevel(1);
		}

	}

}
