/*
 * A Swing form that edits one emblem line of an emblem template or contract emblem template: its
 * type, product or hand-set design, colours, placement, pictures, prices and embroidery data.
 * jbInit calls initialize to build every widget and then lays them out as a customer and template
 * header above a tabbed pane. mapObjectToScreen fills the widgets from the line and its parent
 * template, fetching customer, currency, images and prices through ProxyAppServer, and
 * mapScreenToObject copies the widgets back before load, store or create talk to the garment
 * manager. Listeners on the product search field, size combo, definition and emblem type radio
 * groups and the lettering checkbox keep dependent fields, previews and prices in step while the
 * user edits. The two annotated system settings are read inside initialize and jbInit, so they
 * must hold their values by the time jbInit runs.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.Placement;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.forms.product.ColorComboBox;
import obvatia.forms.product.EmblemFontComboBox;
import obvatia.forms.product.FabricComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOneColumnComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.Date;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Fills in the JABSPresentationObject hooks. Mode 1 is handled as the add case, mode 3 keeps the
 * lettering lines read-only and mode 4 clears the line's prices on display. An access level of 0
 * is the only level that enables editing anywhere in this class.
 */
public class JEmblem extends JABSPresentationObject {
	
	/**
	 * Assigned first thing in initialize; both radio group models read it through JEmblem.this, so
	 * they can only be built after that assignment.
	 */
	private transient ABSResourceBundle res;
	private JLabel lblCustomer;
	private JLabel lblCode;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtCode;
	private JLabel lblType;
	private JLabel lblDefinition;
	/**
	 * Options 1, 2 and 3 come from EmblemTypeRBBtnGroup; value 2 makes
	 * enableOrDisableLetteringLines lock all three lettering lines.
	 */
	private ABSRBBtnGroup rbEmblemType;

	/**
	 * Value 1 means a predefined product and value 2 a user-defined design; DefinitionListener
	 * switches the enabled fields whenever it changes.
	 */
	private ABSRBBtnGroup rbDefinition;

	private JLabel lblProduct;
	protected JABSProductSearchField srfProduct;
	private JLabel lblSize;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private JLabel lblFabric;
	private JLabel lblFont;
	private FabricComboBox cmbFabric;
	private EmblemFontComboBox cmbFont;
	private JLabel lblFontSize;
	private JABSSpinField spFontSize;
	private JLabel lblColors;
	private JLabel lblBackground;
	private JLabel lblText;
	private JLabel lblBorder;
	private ColorComboBox cmbBackgroundColor;
	private ColorComboBox cmbTextColor;
	private ColorComboBox cmbBorderColor;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	private JLabel lblPlacement;
	private PlacementComboBox cmbPlacement;
	private JLabel lblAttachmentBy;
	private AttachmentByComboBox cmbAttachmentBy;
	private JLabel lblQtyGarment;
	private JABSSpinField sfQtyGarment;
	private JLabel lblPricePiece;
	protected JGenericPriceField priceField;
	private JLabel lblEmblemPicture;
	private JLabel lblPlacementPicture;
	private JABSScrollablePicture lblPaintEmblemPicture;
	private JABSScrollablePicture lblPaintPlacementPicture;
	private ImageComboBox cmbEmblemPicture;
	private ImageComboBox cmbPlacementPicture;

	/**
	 * Holds the last product fetched in full from the product manager; actionProductSelected
	 * compares IDs so the same product is not fetched twice in a row.
	 */
	protected Product product;
	/**
	 * Set only by loadAndDisplayCustomer and never cleared there, so a template without a customer
	 * leaves any earlier value in place.
	 */
	protected Customer customer;
	/**
	 * The line on screen, assigned in mapObjectToScreen; the price handlers and the lettering
	 * logic read and write it between mapping calls.
	 */
	private EmblemTemplateLine currentObject;

	protected ABSGridBagPanel gridBagPanel;
	private JTabbedPane mainPanel;
	
	/**
	 * License flag; it decides whether the lettering rows are laid out and whether
	 * mapObjectToScreen fills them, though the lettering widgets are always created.
	 */
	@LicenseModuleAvailable(moduleCode = "EMBROIDERYLETTERING")
	private boolean hasEMBROIDERY;
	private boolean isLetteringLine1Mandatory;
	private JABSFaddingLabel lblEmbroideryLettering;
	private  JABSCheckBox cbEmbroideryLettering;
	private JABSTextField txtLetteringLine1;
	private JLabel lblLetteringLine2;
	private JABSTextField txtLetteringLine2;
	private JLabel lblLetteringLine3;
	private JABSTextField txtLetteringLine3;
	private JABSFaddingLabel lblEmbroideryInfo;
	private JLabel lblFilePathOriginal;
	private JABSStringTextField txtFilePathOriginal;
	private ABSFileChooserButton btnChooseFileOriginal;
	private JLabel lblFilePathProduction;
	private JABSStringTextField txtFilePathProduction;
	private ABSFileChooserButton btnChooseFileProduction;
	private JLabel lblStitchCount;
	private JABSRealTextField realStitchCount;
	private JLabel lblSetupFee;
	private JABSRealTextField realSetupFee;
	private JLabel lblColorPalette;
	private JABSStringTextField txtColorPalette;
	private EmbroideryColorTable embroideryColorTable;
	private JLabel lblSalesPrice;
	protected JGenericPriceField salesPrice;
	private JABSOpenButton btnGoOriginal;
	private JABSOpenButton btnGoProduction;
	private JLabel lblCurrencyCode;

	/**
	 * Only the value 1 creates salesPrice, lblSalesPrice and lblCurrencyCode, and every use of
	 * those fields sits behind the same check, so any other value leaves them null.
	 */
	@SystemSettingValue(settingCode = "EMBLEMSONSALESNOTE")
	private int settingEmblemsOnSalesNote;
	
	/**
	 * When greater than zero, the placement and placement picture combos are refreshed for the
	 * template and line IDs before the stored selection is applied.
	 */
	@SystemSettingValue(settingCode = "EMBLEMUNIQUEPLACEMENT")
	private int settingEmblemUniquePlacement;
	
	/**
	 * Installs a fresh, empty EmblemTemplateLine as the current object.
	 */
	public JEmblem() {
		super();
		setCurrentObject(new EmblemTemplateLine());
	}

	/**
	 * Unlike the no-argument constructor, this one installs no current object.
	 */
	public JEmblem(int mode) {
		super(mode);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		EmblemTemplateLine line = (EmblemTemplateLine) po;
		EmblemTemplate et = (EmblemTemplate) getParentObject();
		boolean existsProduct = false;
		try {
			// Contract templates need the contract-specific setter, so the line must then be a
			// ContractEmbTempLine; a failed cast or setter lands in the dialog below and the
			// display carries on.
			if (et instanceof ContractEmbTemp) {
				((ContractEmbTempLine) line).setContractEmbTemp((ContractEmbTemp) et);
			} else {
				line.setEmblemTemplate(et);
			}
		} catch ( Exception ex ) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
		}
		currentObject = line;
		// In mode 1 the helper clears the line's product and reports whether any product can be
		// chosen at all; in other modes the stored product is shown as is.
		if ( getMode() == 1 ) {
			existsProduct = existsProductForSearchFieldInAddMode(line);
		} else {
			srfProduct.setPersistentObject(line.getProduct());
		}
		// With no parent template, the header, customer and colour lists are not refreshed and
		// keep their previous contents.
		if ( et != null ) {
			txtCode.setText(et.getCode(), et.getDescription());		

			loadAndDisplayCustomer(line, et);
			
			// Each colour combo is reloaded with its own code (0 background, 1 text, 2 border) and
			// the customer ID, or -1 when the template has no customer.
			cmbBackgroundColor.refreshForEmblemTypeAndCustomer(0, et.getCustomer() != null ? et.getCustomer().getID() : -1L);
			cmbTextColor.refreshForEmblemTypeAndCustomer(1, et.getCustomer() != null ? et.getCustomer().getID() : -1L);
			cmbBorderColor.refreshForEmblemTypeAndCustomer(2, et.getCustomer() != null ? et.getCustomer().getID() : -1L);						
		} 
		priceField.setAccessLevel(getAccessLevel());
		if ( settingEmblemsOnSalesNote == 1 ) {
			salesPrice.setAccessLevel(getAccessLevel());
		}
		rbEmblemType.setSelectedValue(line.getEmblemType());
		// Worked cases: in add mode with products available, existsProduct is true, so option 1 is
		// chosen even though the product was just cleared. In edit mode existsProduct stays false,
		// so a line with a product gets 1 and one without gets 2.
		rbDefinition.setSelectedValue((line.getProduct() == null && ! existsProduct ? 2 : 1));
		
		cmbSizeDefinition.setSelectedItem(line.getSizeDefinition());
		cmbFabric.setSelectedItem(line.getFabric());		
		cmbFont.setSelectedItem(line.getFont());
		spFontSize.setIntValue(line.getFontSize());
		cmbBackgroundColor.setSelectedItem(line.getBkgColor());
		cmbTextColor.setSelectedItem(line.getTextColor());
		cmbBorderColor.setSelectedItem(line.getBorderColor());
		txtDescription.setText(line.getDescription());
		// The refresh comes first so that the selection on the next line is made against the
		// reloaded list.
		if ( settingEmblemUniquePlacement > 0 && et != null ) {
			cmbPlacement.refresh(et.getID(), line.getID());
		}
		cmbPlacement.setSelectedItem(line.getPlacement());		
		// The overridden setSelectedIndex turns a stored value outside the five entries into index
		// 0.
		cmbAttachmentBy.setSelectedIndex(line.getAttachmentBy());
		
		sfQtyGarment.setIntValue(line.getQtyPerGarment());

		cmbEmblemPicture.setSelectedItem(line.getEmblemImage());
		// A line tied to a product takes its picture from that product, so the combo is editable
		// only for user-defined lines at access level 0.
		if (line.getProduct() == null) {  //If we have Product defined, then the emblemImage would follow the Product's image...
			cmbEmblemPicture.setEnabled(0 == getAccessLevel());
		} else {
			cmbEmblemPicture.setEnabled(false);
		}
		
		if ( settingEmblemUniquePlacement > 0 && et != null ) {
			cmbPlacementPicture.refresh(et.getID(), line.getID());
		}
		cmbPlacementPicture.setSelectedItem(line.getPlacementImage());
		// Called explicitly so the previews match the stored images even when setting the
		// selection fires no event.
		actionEmblemPictureSelected();
		actionPlacementPictureSelected();
		
		// Fetched once here and used both for the price formats and for the setup fee width
		// further down.
		Currency	currency = getCurrency();
		
		try {		

			if ( et != null ) {
				// The price formats show exactly the currency's decimals, or 3 when there is no
				// currency; with 2 decimals, 12.5 shows as 12.50.
				NumberFormat nf = NumberFormat.getInstance();				
				nf.setMaximumFractionDigits(currency != null ? currency.getDecimals() : 3);
				nf.setMinimumFractionDigits(currency != null ? currency.getDecimals() : 3);
				priceField.setNumberFormat(nf);
				priceField.setParentPO(line);
				if ( settingEmblemsOnSalesNote == 1 ) {
					salesPrice.setNumberFormat(nf);
					// The sales price (type 4) is looked up for the current time and cached on the
					// line only when product and size are both set.
					if (line.getProduct() != null && line.getSizeDefinition() != null) {
						line.setCurrentPrice(4, ProxyAppServer.getInstance().getContractMgr().findPrice(4, line, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
						salesPrice.setGenericPrice(line.getCurrentPrice(4));
					}
					salesPrice.setParentPO(line);
					// Without product or size the sales price field is disabled and marked not
					// applicable.
					if (line.getProduct() == null || line.getSizeDefinition() == null) {	// then price is not applicable yet, because no product or size is selected
						salesPrice.setEnabled(false);
						salesPrice.setNotApplicable();
					}
					if ( currency != null ) {
						lblCurrencyCode.setText(currency.getCode());
					}
				}
			}  else {
				if ( settingEmblemsOnSalesNote == 1 ) {
					lblCurrencyCode.setText("");
				}
			}
			// Specific priority: a non-contract line with a product uses the customer's price list
			// priority for types 7 and 4; a contract line uses 0 for both; a line with no product
			// uses 0 for the purchase price and -1 for the sales price. A missing customer here
			// throws and is reported by the catch below.
			if ( line.getProduct() != null ) {
				if ( ! (et  instanceof ContractEmbTemp) ) {
					priceField.setSpecificPriority(ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(et.getCustomer().getID(), 7, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
					if ( settingEmblemsOnSalesNote == 1 ) {
						salesPrice.setSpecificPriority(ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(et.getCustomer().getID(), 4, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
					}
				} else {
					priceField.setSpecificPriority(0);
					if ( settingEmblemsOnSalesNote == 1 ) {
						salesPrice.setSpecificPriority(0);
					}
				}
			} else {
				priceField.setSpecificPriority(0); //If we have no product, nothing is defined yet
				if ( settingEmblemsOnSalesNote == 1 ) {
					salesPrice.setSpecificPriority(-1);
				}
			}
			
			// In mode 4 the line's prices are wiped after they were shown, so later reads of the
			// line get no prices.
			if (getMode() == 4) {
				line.setAllPrices(null);
			}
		} catch ( Exception ex ) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
		}		
		
		if (hasEMBROIDERY) {
			cbEmbroideryLettering.setSelected(line.isEmbroideryLettering());
			// The embroidery tab is found by its title, so the tab title and this resource string
			// must stay the same; it is disabled only when a template exists and is not an
			// embroidery template.
			if (et != null && ! et.isEmbroidery()) {
				getTabbedPane().setEnabledAt(getTabbedPane().indexOfTab(res.getString("tabEmbroidery_Info")), false);
			} else {
				getTabbedPane().setEnabledAt(getTabbedPane().indexOfTab(res.getString("tabEmbroidery_Info")), true);
			}				
			txtLetteringLine1.setText(line.getEmbroideryLetteringLine1());
			txtLetteringLine2.setText(line.getEmbroideryLetteringLine2());
			txtLetteringLine3.setText(line.getEmbroideryLetteringLine3());
			
			enableOrDisableLetteringLines();
		} 
			
	    
		// The file paths, stitch count, setup fee, palette and colours are filled whether or not
		// the lettering license is present.
		txtFilePathOriginal.setText(line.getEmbroideryFilePathOriginal());
		txtFilePathProduction.setText(line.getEmbroideryFilePathProduction());
		realStitchCount.setValue(line.getStitchCount());

		realSetupFee.setValue(line.getSetupFee());
		txtColorPalette.setText(line.getColorPalette());

		embroideryColorTable.populate(line.getEmbroideryColors());
		
		// The setup fee field widens with the invoice decimals; with 2 decimals it allows 7
		// characters, 2 of them after the separator.
		if ( currency != null ) {
			int decs = currency.getInvoiceAmountDecimals() ;
			realSetupFee.setNoOfChars(5 + decs);
			realSetupFee.setFractionDigits(decs);			
		}
	}
	
	/**
	 * @return the Currency of the parent template's Customer, or null if there is none
	 */
	protected Currency getCurrency() {
		// Reloads the currency by ID from the customer manager; on a server error the customer's
		// own currency object is returned instead.
		EmblemTemplate emblemTemplate = (EmblemTemplate) getParentObject();
		if (emblemTemplate != null && emblemTemplate.getCustomer() != null) {
			Currency currency = emblemTemplate.getCustomer().getCurrency();
			try {
				currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currency.getID(), Currency.class);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			return currency;
		} else {
			return null;
		}
	}

	/**
	 * Does nothing when the template has no customer; otherwise shows number and name and hands
	 * the customer ID to the line and to the colour table.
	 */
	private void loadAndDisplayCustomer(EmblemTemplateLine line, EmblemTemplate et) {
		if ( et.getCustomer() != null ) {
			txtCustomer.setText(String.valueOf(et.getCustomer().getNumber()), et.getCustomer().getName());
			customer = et.getCustomer();
			line.setCustomerID(et.getCustomer().getID());
			embroideryColorTable.setCustomerID(et.getCustomer().getID()); //this would allow us to search for the colors of this Customer only...
		}
	}

	/**
	 * The product option is disabled and the definition switched to user defined when
	 * there are no products for the allowed types of merchandise.
	 * @return whether a product exists for the search field
	 */
	private boolean existsProductForSearchFieldInAddMode(EmblemTemplateLine line) {
		rbDefinition.setSelectedValue(1);
		srfProduct.setPersistentObject(null);
		line.setProduct(null);
		boolean existsProductForSearchField = false;
		try {
			existsProductForSearchField = ProxyAppServer.getInstance().getProductMgr().existsProductForSearchField(ABSSettings.getCurrentBusinessUnit().getID(),-1L, srfProduct.getAllowedTypesOfMerchandizes() ) ;
			if ( !existsProductForSearchField ) {
				rbDefinition.getRBButton(1).setEnabled(false);
				rbDefinition.setSelectedValue(2);
			} else {
				rbDefinition.getRBButton(1).setEnabled(0 == getAccessLevel());	
			}
		} catch (Exception e) {
			rbDefinition.setSelectedValue(2);
			ExceptionHandler.handle(e);		
		}		
		return existsProductForSearchField;
	}

	private void enableOrDisableLetteringLines() {
		if (cbEmbroideryLettering.isSelected() ) {
			// mapScreenToObject later copies this placeholder into the line's first lettering
			// field.
			if ( rbEmblemType.getSelectedValue() == 2 ) {
				txtLetteringLine1.setEnabled(false);
				txtLetteringLine1.setText(res.getString("CopiedFromWearer"));
				txtLetteringLine2.setEnabled(false);
				txtLetteringLine2.setText("");
				txtLetteringLine3.setEnabled(false);
				txtLetteringLine3.setText("");
			} else {
				txtLetteringLine1.setEnabled(getMode() != 3 && (getAccessLevel() == 0));									
				if ( currentObject != null ) {
					txtLetteringLine1.setText(currentObject.getEmbroideryLetteringLine1());
					txtLetteringLine2.setText(currentObject.getEmbroideryLetteringLine2());
					txtLetteringLine3.setText(currentObject.getEmbroideryLetteringLine3());
				} else {
					txtLetteringLine1.setText("");
				}
				txtLetteringLine2.setEnabled(getMode() != 3 && (getAccessLevel() == 0));
				txtLetteringLine3.setEnabled(getMode() != 3 && (getAccessLevel() == 0));				
			}
		} else {
			txtLetteringLine1.setEnabled(false);
			txtLetteringLine1.setText("");
			txtLetteringLine2.setEnabled(false);
			txtLetteringLine2.setText("");
			txtLetteringLine3.setEnabled(false);
			txtLetteringLine3.setText("");
		}
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		EmblemTemplateLine line = (EmblemTemplateLine) po;
		line.setEmblemType(rbEmblemType.getSelectedValue());		
		line.setEmblemTemplate((EmblemTemplate) getParentObject());
		line.setProduct((Product) srfProduct.getPersistentObject());
		line.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		line.setFabric((Fabric) cmbFabric.getSelectedItem());
		line.setFont((EmblemFont) cmbFont.getSelectedItem());
		line.setFontSize(spFontSize.getIntValue());
		line.setBkgColor((Color) cmbBackgroundColor.getSelectedItem());
		line.setTextColor((Color) cmbTextColor.getSelectedItem());
		line.setBorderColor((Color) cmbBorderColor.getSelectedItem());
		line.setDescription(txtDescription.getText());
		line.setPlacement((Placement) cmbPlacement.getSelectedItem());
		line.setAttachmentBy(cmbAttachmentBy.getSelectedIndex());
		line.setQtyPerGarment(sfQtyGarment.getIntValue());
		
		line.setEmblemImage((Image) cmbEmblemPicture.getSelectedItem());
		line.setPlacementImage((Image) cmbPlacementPicture.getSelectedItem());
		
		line.setEmbroideryFilePathOriginal(txtFilePathOriginal.getText());
		line.setEmbroideryFilePathProduction(txtFilePathProduction.getText());
		// The stitch count field allows no fraction digits, so the cast to int drops nothing that
		// the field accepts.
		line.setStitchCount((int)realStitchCount.getValue());

		line.setSetupFee(realSetupFee.getValue());
		line.setColorPalette(txtColorPalette.getText());
		// Stores the table model's whole data array, so rows edited in the colour table replace
		// the line's colour list.
		line.setEmbroideryColors(embroideryColorTable.getTableModel().getDataArray());
		line.setEmbroideryLettering(cbEmbroideryLettering.isSelected());
		line.setEmbroideryLetteringLine1(txtLetteringLine1.getText());
		line.setEmbroideryLetteringLine2(txtLetteringLine2.getText());
		line.setEmbroideryLetteringLine3(txtLetteringLine3.getText());
		
		line.setPrice(priceField.getGenericPrice());
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	@Override
	public PersistentObject load(long id) throws Exception {
		// Fetches the line by ID from the garment manager.
		PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplateLine( id ) ;
		return po;
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception {
		// Sends the line held as the current object to the garment manager for update.
		ProxyAppServer.getInstance().getGarmentMgr().updateEmblemTemplateLine( (EmblemTemplateLine )getCurrentObject() );
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	@Override
	public void create() throws Exception {
		// The ID returned by the garment manager is written back so the object is known as stored.
		EmblemTemplateLine po =  (EmblemTemplateLine )getCurrentObject();
		po.setID( ProxyAppServer.getInstance().getGarmentMgr().addEmblemTemplateLine( po ) );
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	@Override
	public void remove() throws Exception {
	}
	
	/**
	 * Fires from the size combo's item listener; a combo change sends both a deselect and a select
	 * event, so this may run twice per change. It acts only when both product and size are set,
	 * writing them into currentObject before any price lookup reads them.
	 */
	public void actionSizeSelected() {
		if ( srfProduct.getPersistentObject() != null && cmbSizeDefinition.getSelectedItem() != null	) {
			try {
				currentObject.setProduct((Product) srfProduct.getPersistentObject());				
				currentObject.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
				// The purchase price (type 7) is looked up only in mode 1; in other modes the line
				// keeps the price it has.
				if ( getMode() == 1 ) {
					currentObject.setCurrentPrice(7, ProxyAppServer.getInstance().getContractMgr().findPrice(7, currentObject, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
				}
				priceField.setParentPO(currentObject); 
				if ( settingEmblemsOnSalesNote == 1 ) {
					salesPrice.setParentPO(currentObject); 
					GenericPrice genericSalesPrice = null;
					try {
						// A failed sales price lookup clears the field and reports the error
						// without stopping the rest.
						genericSalesPrice = ProxyAppServer.getInstance().getContractMgr().findPrice(4, currentObject, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
						salesPrice.setGenericPrice(genericSalesPrice);
					} catch (Exception e) {
						salesPrice.setGenericPrice(null);
						ExceptionHandler.handle(e);
					}
					// A found price is cached on the line; with no price and a negative priority
					// the field becomes not applicable; with no price and a priority of 0 or more
					// the field is left as it was.
					if (genericSalesPrice != null) {
						salesPrice.setEnabled(getAccessLevel() == 0);
						salesPrice.getParentPO().setCurrentPrice(4, genericSalesPrice);	// cache it.
					} else if (salesPrice.getSpecificPriority() < 0) {	// then price is not applicable yet
						salesPrice.setEnabled(false);
						salesPrice.setNotApplicable();
					}
				}
			} catch ( Exception e ) {
				ExceptionHandler.handle(e);
			}
		}		
	}
		
	/**
	 * Called when the search field fires an action and from DefinitionListener when switching to
	 * user-defined. With a product, sizes are reloaded for it, the stored size is put back, and
	 * the design fields are copied from the product and its emblem product. Without one, all
	 * emblem sizes return and only the picture combo is unlocked.
	 */
	public void actionProductSelected() {
		if (srfProduct.getPersistentObject() != null) {
			SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			cmbSizeDefinition.refreshForEmblems(srfProduct.getPersistentObject().getID());
			cmbSizeDefinition.setSelectedItem(size);	// leave the size unchanged
			
			// The full product is fetched only when it differs from the cached one; if that fetch
			// fails, the search field's own object is used for the copies below.
			if (product == null || product.getID() != srfProduct.getPersistentObject().getID()) {
				product = (Product) srfProduct.getPersistentObject();
				try {
					product = (Product) ProxyAppServer.getInstance().getProductMgr().getProduct(product.getID());
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

			}		
			cmbEmblemPicture.setSelectedItem(product.getImage());
			actionEmblemPictureSelected();
			// The picture now follows the product, so the combo is locked after the preview is
			// updated.
			cmbEmblemPicture.setEnabled(false);
			cmbFabric.setSelectedItem(product.getFabric());
			cmbFont.setSelectedItem(product.getEmblemProduct().getFont());
			cmbBackgroundColor.setSelectedItem(product.getColor());
			cmbTextColor.setSelectedItem(product.getEmblemProduct().getTextColor());
			cmbBorderColor.setSelectedItem(product.getEmblemProduct().getBorderColor());
			try { 
				// Without a customer the priority falls back to 1, which still counts as
				// applicable for the sales price check below.
				priceField.setSpecificPriority(customer != null ? ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(customer.getID(), 7,  ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))) : 1);        
				priceField.setParentPO(currentObject);
				if ( settingEmblemsOnSalesNote == 1 ) {
					salesPrice.setSpecificPriority(customer != null ? ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(customer.getID(), 4,  ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))) : 1);        
					salesPrice.setParentPO(currentObject);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			if (settingEmblemsOnSalesNote == 1) {
				if ( salesPrice.getSpecificPriority() > -1) {
					salesPrice.setEnabled(getAccessLevel() == 0);
				} else {
					salesPrice.setEnabled(false);
					salesPrice.setNotApplicable();
				}
			}
			// The emblem type follows the product, which in turn fires the lettering update
			// through the type listener.
			rbEmblemType.setSelectedValue(product.getEmblemProduct().getEmblemType());
		} else {
			SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			cmbSizeDefinition.refreshForEmblems();
			cmbSizeDefinition.setSelectedItem(size);

			cmbEmblemPicture.setEnabled(0 == getAccessLevel());
			try {
				priceField.setSpecificPriority(0);
				priceField.setParentPO(currentObject);
				if ( settingEmblemsOnSalesNote == 1 ) {
					salesPrice.setSpecificPriority(0);
					salesPrice.setParentPO(currentObject);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
	
	/**
	 * The selected image is reloaded by ID so the icon is built from the fetched copy's bytes; if
	 * the fetch fails, the combo's own object is used. A null selection clears the preview.
	 */
	protected void actionEmblemPictureSelected() {
		if (cmbEmblemPicture.getSelectedItem() != null) {
			Image image = (Image) cmbEmblemPicture.getSelectedItem();
			try {
				image = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(image.getID(), Image.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			ImageIcon imageIcon = new ImageIcon(image.getImageData());
			lblPaintEmblemPicture.setIcon(imageIcon);
		} else {
			lblPaintEmblemPicture.setIcon(null);
		}		
	}
	
	/**
	 * Same flow as actionEmblemPictureSelected, for the placement preview.
	 */
	protected void actionPlacementPictureSelected() {
		if (cmbPlacementPicture.getSelectedItem() != null) {
			Image image = (Image) cmbPlacementPicture.getSelectedItem();
			try {
				image = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(image.getID(), Image.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			ImageIcon imageIcon = new ImageIcon(image.getImageData());
			lblPaintPlacementPicture.setIcon(imageIcon);
		} else {
			lblPaintPlacementPicture.setIcon(null);
		}		
	}
	/**
	 * 
	 * component initialization
	 * 
	 */
	protected void initialize() {
		// Loaded first because every label text and both radio group models read it.
		res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSRedisplayField();
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCode.setLabelFor(txtCode);
		
		lblType = new JLabel();
		lblType.setText(res.getString("lblType_Text"));
		// Each lettering update is tied to a change of emblem type.
		rbEmblemType = new EmblemTypeRBBtnGroup().createABSRBBtnGroup();
		rbEmblemType.addPropertyChangeListener(ev -> enableOrDisableLetteringLines());
		
		lblDefinition = new JLabel();
		lblDefinition.setText(res.getString("lblDefinition_Text"));
		rbDefinition = new DefinitionRBBtnGroup().createABSRBBtnGroup();
		rbDefinition.addPropertyChangeListener(new DefinitionListener());
		
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		srfProduct = new JABSProductSearchField();
		srfProduct.setAllowedTypesOfMerchandize(4);
		srfProduct.setFilterForBusinessUnit(true);
		srfProduct.setType('B');
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfProduct.addActionListener(ev -> actionProductSelected());
		srfProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());
		
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setNotNull(true);
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		cmbSizeDefinition.addItemListener(ev -> actionSizeSelected());
		lblSize.setLabelFor(cmbSizeDefinition);
		
		lblFabric = new JLabel();
		lblFabric.setText(res.getString("lblFabric_Text"));
		cmbFabric = FabricComboBox.createComboBox();
		cmbFabric.setNotNull(true);
		cmbFabric.refreshForEmblem();
		cmbFabric.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblFabric.setLabelFor(cmbFabric);
		
		lblFont = new JLabel();
		lblFont.setText(res.getString("lblFont_Text"));
		cmbFont = EmblemFontComboBox.createComboBox();	
		cmbFont.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblFont.setLabelFor(cmbFont);
		
		lblFontSize = new JLabel();
		lblFontSize.setText(res.getString("lblFont_Size"));
		spFontSize = new JABSSpinField();
		spFontSize.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		// Font size is limited to 1 through 999 in steps of 1.
		spFontSize.setMinMaxValues(1, 999);
		spFontSize.setSpinStep(1);
		lblFontSize.setLabelFor(spFontSize);
		
		lblColors = new JLabel();
		lblColors.setText(res.getString("lblColors_Text"));
		
		lblBackground = new JLabel();
		lblBackground.setText(res.getString("lblBackground_Text"));
		cmbBackgroundColor = ColorComboBox.createComboBox();
		cmbBackgroundColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbBackgroundColor.refreshForEmblem();
		lblBackground.setLabelFor(cmbBackgroundColor);
		
		lblText = new JLabel();
		lblText.setText(res.getString("lblText_Text"));
		cmbTextColor = ColorComboBox.createComboBox();
		cmbTextColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbTextColor.refreshForEmblem();
		lblText.setLabelFor(cmbTextColor);
		
		lblBorder = new JLabel();
		lblBorder.setText(res.getString("lblBorder_Text"));
		cmbBorderColor = ColorComboBox.createComboBox();
		cmbBorderColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbBorderColor.refreshForEmblem();
		lblBorder.setLabelFor(cmbBorderColor);
		
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		// Caps the description at 80 characters.
		txtDescription.setNoOfChars(80);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDescription.setLabelFor(txtDescription);

		lblPlacement = new JLabel();
		lblPlacement.setText(res.getString("lblPlacement_Text"));
		cmbPlacement = PlacementComboBox.createComboBox();
		cmbPlacement.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblPlacement.setLabelFor(cmbPlacement);
		
		lblAttachmentBy = new JLabel();
		lblAttachmentBy.setText(res.getString("lblAttachmentBy_Text"));
		cmbAttachmentBy = new AttachmentByComboBox();
		cmbAttachmentBy.setNotNull(true);
		cmbAttachmentBy.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblAttachmentBy.setLabelFor(cmbAttachmentBy);
		
		lblQtyGarment = new JLabel();
		lblQtyGarment.setText(res.getString("lblQtyGarment_Text"));
		sfQtyGarment = new JABSSpinField();
		// Quantity per garment must be between 1 and 99 and cannot be empty.
		sfQtyGarment.setMinMaxValues(1, 99);
		sfQtyGarment.setNotNull(true);
		sfQtyGarment.getAccessibleContext().setAccessibleName(lblQtyGarment.getText());
		
		lblPricePiece = new JLabel();
		lblPricePiece.setText(res.getString("lblPricePiece_Text"));
		// A price field of type 7 whose dialog hooks are overridden. Opening the dialog marks the
		// form changed. Closing it on a contract line loads the contract charges via the
		// template's connected ID and warns when prep charges are not charged; the warning is
		// placed over this price field, which is what this refers to inside the anonymous class.
		priceField = new JGenericPriceField(7) {
			@Override
			public void openDialog() {
				super.openDialog();
				JEmblem.this.setSomethingChanged(true);
			}

			@Override
			public synchronized void closeDialog() {
				super.closeDialog();
				if ( parentPO != null && parentPO instanceof ContractEmbTempLine ) {
					if ( ((ContractEmbTempLine) parentPO).getEmblemTemplate() != null ) {
						try {
							ContractComponentGrmCharges ccgc = (ContractComponentGrmCharges) ProxyAppServer.getInstance().getContractMgr().genericLoad( ((ContractEmbTempLine) parentPO).getEmblemTemplate().getContractConnectedID(), ContractComponentGrmCharges.class);
							if (! ccgc.isChargePrepCharge() ) {
								JOptionPane.showMessageDialog(this, res.getString("msgSavePrice"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE );
							}
						} catch (ServerArchipelException e) {
							ExceptionHandler.handle(e);
						}
					}
				}
			}
		};
		priceField.setParentTitle(res.getString("priceField_ParentTitle"));
		priceField.setNumberFormat(NumberFormat.getInstance());
		priceField.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		
		// Created only under the sales note setting; all later uses repeat this check because the
		// fields stay null otherwise.
		if ( settingEmblemsOnSalesNote == 1 ) {
			lblSalesPrice = new JLabel();
			lblSalesPrice.setText(res.getString("lblSalesPrice_Text"));
			salesPrice = new JGenericPriceField(4); 
			salesPrice.setParentTitle(res.getString("priceField_ParentTitle"));
			salesPrice.setNumberFormat(NumberFormat.getInstance());
			salesPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			lblCurrencyCode = new JLabel();
		}
		
		lblEmblemPicture =  new JLabel();
		lblEmblemPicture.setText(res.getString("lblEmblemPicture_Text"));
		cmbEmblemPicture = ImageComboBox.createComboBox(1);
		cmbEmblemPicture.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblEmblemPicture.setLabelFor(cmbEmblemPicture);	
		cmbEmblemPicture.addActionListener(ev -> actionEmblemPictureSelected());

		lblPlacementPicture =  new JLabel();
		lblPlacementPicture.setText(res.getString("lblEmblemPicture_Text"));
		cmbPlacementPicture = ImageComboBox.createComboBox(2);
		cmbPlacementPicture.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlacementPicture.setLabelFor(cmbPlacementPicture);	
		cmbPlacementPicture.addActionListener(ev -> actionPlacementPictureSelected());
		
		lblPaintEmblemPicture = new JABSScrollablePicture(null);
		lblPaintPlacementPicture = new JABSScrollablePicture(null);

		lblEmbroideryLettering = new JABSFaddingLabel();
		lblEmbroideryLettering.setText(res.getString("lblEmbroideryLettering"));
		cbEmbroideryLettering = new JABSCheckBox();
		cbEmbroideryLettering.setText(res.getString("lblEmbroideryLettering"));
		cbEmbroideryLettering.addItemListener(ev -> enableOrDisableLetteringLines());
		txtLetteringLine1 = new JABSStringTextField();
		txtLetteringLine1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLetteringLine2 = new JLabel();
		lblLetteringLine2.setText(res.getString("lblLetteringLine2"));
		txtLetteringLine2 = new JABSStringTextField();
		txtLetteringLine2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLetteringLine3 = new JLabel();
		lblLetteringLine3.setText(res.getString("lblLetteringLine3"));
		txtLetteringLine3 = new JABSStringTextField();
		txtLetteringLine3.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblEmbroideryInfo = new JABSFaddingLabel();
		lblEmbroideryInfo.setText(res.getString("lblEmbroideryInfo"));
		lblFilePathOriginal = new JLabel();
		lblFilePathOriginal.setText(res.getString("lblFilePathOriginal_Text"));
		txtFilePathOriginal = new JABSStringTextField();
		lblFilePathOriginal.setLabelFor(txtFilePathOriginal);
		txtFilePathOriginal.setNotNull(false);
		txtFilePathOriginal.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The chooser writes the picked path into the text field and starts in the user's home
		// folder; validateObject later limits the path to 60 characters.
		btnChooseFileOriginal = new ABSFileChooserButton();
		btnChooseFileOriginal.setSyncronizeTextField(txtFilePathOriginal);
		btnChooseFileOriginal.setStartedLocation(System.getProperty("user.home"));
		btnChooseFileOriginal.setPreferredSize(new Dimension(20,20));
		btnChooseFileOriginal.setRetrievePath(true);
		btnChooseFileOriginal.setNoFilter();
		lblFilePathProduction = new JLabel();
		lblFilePathProduction.setText(res.getString("lblFilePathProduction_Text"));
		txtFilePathProduction = new JABSStringTextField();
		lblFilePathProduction.setLabelFor(txtFilePathProduction);
		txtFilePathProduction.setNotNull(false);
		txtFilePathProduction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		btnChooseFileProduction = new ABSFileChooserButton();
		btnChooseFileProduction.setSyncronizeTextField(txtFilePathProduction);
		btnChooseFileProduction.setStartedLocation(System.getProperty("user.home"));
		btnChooseFileProduction.setPreferredSize(new Dimension(20,20));
		btnChooseFileProduction.setRetrievePath(true);
		btnChooseFileProduction.setNoFilter();
		lblStitchCount = new JLabel();
		lblStitchCount.setText(res.getString("lblStitchCount_Text"));
		realStitchCount = new JABSRealTextField();
		// Whole numbers only, up to 7 characters.
		realStitchCount.setFractionDigits(0);
		realStitchCount.setNoOfChars(7);
		realStitchCount.setNotNull(true);
		
		lblStitchCount.setLabelFor(realStitchCount);
		lblSetupFee = new JLabel();
		lblSetupFee.setText(res.getString("lblSetupFee_Text"));
		realSetupFee = new JABSRealTextField();
		realSetupFee.setNotNull(true);
		lblSetupFee.setLabelFor(realSetupFee);
		lblColorPalette = new JLabel();
		lblColorPalette.setText(res.getString("lblColorPalette_Text"));
		txtColorPalette = new JABSStringTextField();
		txtColorPalette.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblColorPalette.setLabelFor(txtColorPalette);

		// The table is given this form as its owner; loadAndDisplayCustomer later narrows its
		// colour search to the customer.
		embroideryColorTable = new EmbroideryColorTable(this);
		embroideryColorTable.setPreferredSize(new Dimension(558, 200));
		
		// Both open buttons take the browser path from the properties file and open whatever file
		// their text field names.
		btnGoOriginal =  new  JABSOpenButton(getBrowserPath());
		btnGoOriginal.setPreferredSize(new Dimension(19, 19));
		btnGoOriginal.setTextFieldForFile(txtFilePathOriginal);
		btnGoProduction =  new  JABSOpenButton(getBrowserPath());
		btnGoProduction.setPreferredSize(new Dimension(19, 19));
		btnGoProduction.setTextFieldForFile(txtFilePathProduction);
	}

	@Override
	protected void jbInit() {
		initialize();
		
		gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCustomer, 1, 1);
		gridBagPanel.addComponent(txtCustomer, 1, 2, 3, 1);
		gridBagPanel.addComponent(lblCode, 2, 1);
		gridBagPanel.addComponent(txtCode, 2, 2, 1, 1);
		
		
		ABSGridBagPanel tabEmblemDetails = new ABSGridBagPanel();

		tabEmblemDetails.addComponent(lblType, 1, 1);
		tabEmblemDetails.addComponent(rbEmblemType.getRBButton(1), 1, 2, 1, 1);
		tabEmblemDetails.addComponent(rbEmblemType.getRBButton(2), 1, 3, 1, 1);
		tabEmblemDetails.addFilledComponent(rbEmblemType.getRBButton(3), 1, 5, 2, 1, GridBagConstraints.HORIZONTAL);

		tabEmblemDetails.addComponent(lblDefinition, 2, 1);
		tabEmblemDetails.addComponent(rbDefinition.getRBButton(1), 2, 2, 1, 1);
		tabEmblemDetails.addComponent(rbDefinition.getRBButton(2), 3, 2, 1, 1);
		
		tabEmblemDetails.addComponent(lblProduct, 4, 1);
		tabEmblemDetails.addFilledComponent(srfProduct, 4, 2, 5, 1, GridBagConstraints.HORIZONTAL);
		
		tabEmblemDetails.addComponent(lblSize, 5, 1);
		tabEmblemDetails.addComponent(cmbSizeDefinition, 5, 2, 2, 1);
		tabEmblemDetails.addComponent(lblFabric, 6, 1);
		tabEmblemDetails.addComponent(cmbFabric, 6, 2, 2, 1);
		tabEmblemDetails.addComponent(lblFont, 7, 1);
		tabEmblemDetails.addComponent(cmbFont, 7, 2, 2, 1);
		tabEmblemDetails.addComponent(lblFontSize, 8, 1);
		tabEmblemDetails.addComponent(spFontSize, 8, 2);
		
		tabEmblemDetails.addComponent(lblColors, 5, 4, 1, 1);
		tabEmblemDetails.addComponent(lblBackground, 6, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbBackgroundColor, 6, 5, 2, 1);
		tabEmblemDetails.addComponent(lblText, 7, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbTextColor, 7, 5, 2, 1); 
		tabEmblemDetails.addComponent(lblBorder, 8, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbBorderColor, 8, 5, 2, 1);

		tabEmblemDetails.addComponent(lblDescription, 9, 1);
		tabEmblemDetails.addFilledComponent(txtDescription, 9, 2, 5, 1, GridBagConstraints.HORIZONTAL);

		tabEmblemDetails.addComponent(lblPlacement, 10, 1);
		tabEmblemDetails.addComponent(cmbPlacement, 10, 2, 2, 1);
		tabEmblemDetails.addComponent(lblAttachmentBy, 11, 1);
		tabEmblemDetails.addComponent(cmbAttachmentBy, 11, 2, 2, 1);
		
		tabEmblemDetails.addComponent(lblQtyGarment, 10, 4, 1, 1);
		tabEmblemDetails.addFilledComponent(sfQtyGarment, 10, 6, 1, 1, GridBagConstraints.HORIZONTAL);
		
		tabEmblemDetails.addComponent(lblPricePiece, 11, 4, 1, 1);
		tabEmblemDetails.addFilledComponent(priceField, 11, 5, 2, 1, GridBagConstraints.HORIZONTAL);
		
		if ( settingEmblemsOnSalesNote == 1 ) {
			tabEmblemDetails.addComponent(lblSalesPrice, 12, 4, 1, 1);
			tabEmblemDetails.addFilledComponent(salesPrice, 12, 5, 2, 1, GridBagConstraints.HORIZONTAL);
			tabEmblemDetails.addComponent(lblCurrencyCode, 12, 7);
		}

		// Counts rows in the embroidery panel. With the license, the lettering block uses rows 1
		// to 5, so the file rows start at 6; without it they start at row 1.
		int lineCounter = 1;
		ABSGridBagPanel embroideryInfoPanel = new ABSGridBagPanel();
		if (hasEMBROIDERY) { 
			embroideryInfoPanel.addFilledComponent(lblEmbroideryLettering, lineCounter++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
			embroideryInfoPanel.addComponent(cbEmbroideryLettering, lineCounter, 1);
			embroideryInfoPanel.addComponent(txtLetteringLine1, lineCounter++, 2, 4, 1);			
			embroideryInfoPanel.addAnchoredComponent(lblLetteringLine2, lineCounter, 1, GridBagConstraints.EAST);
			embroideryInfoPanel.addComponent(txtLetteringLine2, lineCounter++, 2, 4, 1);			
			embroideryInfoPanel.addAnchoredComponent(lblLetteringLine3, lineCounter, 1, GridBagConstraints.EAST);
			embroideryInfoPanel.addComponent(txtLetteringLine3, lineCounter++, 2, 4, 1);			
			embroideryInfoPanel.addFilledComponent(lblEmbroideryInfo, lineCounter++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		}
		embroideryInfoPanel.addComponent(lblFilePathOriginal, lineCounter, 1);
		embroideryInfoPanel.addComponent(txtFilePathOriginal, lineCounter, 2, 4, 1);		
		embroideryInfoPanel.addComponent(btnChooseFileOriginal, lineCounter, 6);		
		embroideryInfoPanel.addComponent(btnGoOriginal, lineCounter, 7);		
		JLabel fillerlbl = new JLabel();
		fillerlbl.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);		
		embroideryInfoPanel.addFilledComponent(fillerlbl, lineCounter++, 8);		
		
		embroideryInfoPanel.addComponent(lblFilePathProduction, lineCounter, 1);
		embroideryInfoPanel.addComponent(txtFilePathProduction, lineCounter, 2, 4, 1);		
		embroideryInfoPanel.addComponent(btnChooseFileProduction, lineCounter, 6);		
		embroideryInfoPanel.addComponent(btnGoProduction, lineCounter, 7);
		JLabel fillerlbl2 = new JLabel();
		fillerlbl2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);		
		embroideryInfoPanel.addFilledComponent(fillerlbl2, lineCounter++, 8);		
		embroideryInfoPanel.addComponent(lblStitchCount, lineCounter, 1);
		embroideryInfoPanel.addComponent(realStitchCount, lineCounter, 2);
		JLabel filler = new JLabel();		
		filler.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);		
		embroideryInfoPanel.addFilledComponent(filler, lineCounter, 3);				
		embroideryInfoPanel.addComponent(lblSetupFee, lineCounter, 4);
		embroideryInfoPanel.addComponent(realSetupFee, lineCounter++, 5);
		embroideryInfoPanel.addComponent(lblColorPalette, lineCounter, 1);
		embroideryInfoPanel.addComponent(txtColorPalette, lineCounter, 2, 4, 1);		
		JPanel embroideryInfoNorth =  new JPanel(new BorderLayout());
		embroideryInfoNorth.add(embroideryInfoPanel, BorderLayout.NORTH);
		JPanel tabEmbroideryInfo = new JPanel(new BorderLayout());
		tabEmbroideryInfo.add(embroideryInfoNorth, BorderLayout.NORTH);
		tabEmbroideryInfo.add(embroideryColorTable);
		
		
		JPanel panel = new JPanel(new BorderLayout());
		JPanel	panel2 = new JPanel(new BorderLayout());
		panel.add(tabEmblemDetails, BorderLayout.WEST);
		panel2.add(panel, BorderLayout.NORTH);

		mainPanel = new JTabbedPane();
				
		mainPanel.addTab(res.getString("tabEmblem_Details"), panel2);

		JPanel tabEmblemPicture = new JPanel(new BorderLayout());
		ABSGridBagPanel panel1 = new ABSGridBagPanel();
		panel1.addComponent(lblEmblemPicture, 1, 1);
		panel1.addComponent(cmbEmblemPicture, 1, 2, 4, 1);
		JScrollPane scrollPane = new JScrollPane(lblPaintEmblemPicture);
		scrollPane.setPreferredSize(new Dimension(500,300));
		panel1.addFilledComponent(scrollPane, 2, 1, 5, 10, GridBagConstraints.BOTH);
		tabEmblemPicture.add(panel1, BorderLayout.WEST);

		// mapObjectToScreen finds this tab by its title, not by its position.
		mainPanel.addTab(res.getString("tabEmbroidery_Info"), tabEmbroideryInfo);		
		mainPanel.addTab(res.getString("tabEmblem_Picture"), tabEmblemPicture);

		JPanel tabPlacementPicture = new JPanel(new BorderLayout());
		ABSGridBagPanel panel3 = new ABSGridBagPanel();
		panel3.addComponent(lblPlacementPicture, 1, 1);
		panel3.addComponent(cmbPlacementPicture, 1, 2, 4, 1);
		JScrollPane scrollPane2 = new JScrollPane(lblPaintPlacementPicture);
		scrollPane2.setPreferredSize(new Dimension(500,300));
		panel3.addFilledComponent(scrollPane2, 2, 1, 5, 10, GridBagConstraints.BOTH);
		tabPlacementPicture.add(panel3, BorderLayout.WEST);

		mainPanel.addTab(res.getString("tabPlacement_Picture"), tabPlacementPicture);
		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(gridBagPanel, BorderLayout.WEST);
		this.add(northPanel, BorderLayout.NORTH);
		this.add(mainPanel, BorderLayout.CENTER);
		
	}
	
	/**
	 * Option values 1, 2 and 3 with their resource texts; built inside initialize once res is set.
	 */
	protected class EmblemTypeRBBtnGroup extends ABSRBBtnGroupModel {
		EmblemTypeRBBtnGroup() {
			optionValues  = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = JEmblem.this.res.getString("lblCompany");
			optionValues[1] = 2;
			optionText[1] = JEmblem.this.res.getString("lblName");
			optionValues[2] = 3;
			optionText[2] = JEmblem.this.res.getString("lblOther_Not_Defined");
		}
	}
	
	/**
	 * Option 1 is a predefined product and option 2 a user-defined design.
	 */
	protected class DefinitionRBBtnGroup extends ABSRBBtnGroupModel {
		DefinitionRBBtnGroup() {
			optionValues  = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = JEmblem.this.res.getString("lblPredefined_Product");
			optionValues[1] = 2;
			optionText[1] = JEmblem.this.res.getString("lblUser_Defined");
		}
	}
	
	private class DefinitionListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Case 1 locks the design fields and reloads sizes for the chosen product, or with 0
			// when there is none. Case 2 clears the product, runs actionProductSelected to reset
			// sizes and price priorities, unlocks the design fields at full access and marks the
			// sales price not applicable.
			if ( evt.getSource() == rbDefinition ) {
				boolean fullAccess = getAccessLevel() ==  0;
				switch (rbDefinition.getSelectedValue()) {
					
					case 1 :
						srfProduct.setEnabled(fullAccess);
						srfProduct.setNotNull(true);
						cmbFabric.setEnabled(false);
						cmbFont.setEnabled(false);
						cmbSizeDefinition.refreshForEmblems( srfProduct.getSelectedProduct() == null ? 0L : srfProduct.getSelectedProduct().getID() ) ; 
						spFontSize.setEnabled(false);
						cmbBackgroundColor.setEnabled(false);
						cmbTextColor.setEnabled(false);
						cmbBorderColor.setEnabled(false);
						rbEmblemType.setEnabled(false);
						break;
						
					case 2 :
						srfProduct.setEnabled(false);
						srfProduct.setNotNull(false);
						srfProduct.setPersistentObject(null);
						actionProductSelected();
						cmbFabric.setEnabled(fullAccess);
						cmbFont.setEnabled(fullAccess);
						spFontSize.setEnabled(fullAccess);
						cmbBackgroundColor.setEnabled(fullAccess);
						cmbTextColor.setEnabled(fullAccess);
						cmbBorderColor.setEnabled(fullAccess);
						if ( settingEmblemsOnSalesNote == 1 ) {
							salesPrice.setEnabled(false);
							salesPrice.setNotApplicable();
						}
						rbEmblemType.setEnabled(fullAccess);
							
						break;

					default:
						break;
				}
			} 
		}
	}
	
	/**
	 * Shows five attachment options whose index equals the value stored on the line, 0 to 4.
	 */
	public class AttachmentByComboBox extends JABSOneColumnComboBox {
		ABSResourceBundle res ;
		
		public AttachmentByComboBox(){}
		
		public AttachmentByComboBox(DefaultComboBoxModel<?> defTableModel){
			super(defTableModel);
		}

		/**
		 * Overriden to avoid selecting non valid values in the index 
		 */
		@Override
		public void setSelectedIndex(int anIndex) {
			// Index -1 is let through so the selection can be cleared; any other index outside the
			// list falls back to 0, so a stored 7 shows as entry 0.
			if((anIndex < -1) || anIndex >= dataModel.getSize()) {
				super.setSelectedIndex(0);
			} else {
				super.setSelectedIndex(anIndex);				
			}
		}
		
		@Override
		protected void refresh() {
			// Loads its own copy of the bundle into a field that shadows the form's res.
			res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
			int numberOfElements = 5;
			DefaultComboBoxModel<String> cmbModel = new DefaultComboBoxModel<>();
			
			elements = new Object[numberOfElements];
			elementsText = new String[numberOfElements];
			
			elements[0] = 0;
			elementsText[0] = res.getString("lblUnknown");
			cmbModel.addElement(elementsText[0]);
			
			elements[1] = 1;
			elementsText[1] = res.getString("lblLocal_stockroom");
			cmbModel.addElement(elementsText[1]);
			
			elements[2] = 2;
			elementsText[2] = res.getString("lblCentral_stockroom");
			cmbModel.addElement(elementsText[2]);
			
			elements[3] = 3;
			elementsText[3] = res.getString("lblSupplier");
			cmbModel.addElement(elementsText[3]);
			elements[4] = 4;
			elementsText[4] = res.getString("lblStocked");
			cmbModel.addElement(elementsText[4]);
			setModel(cmbModel);
		}
	}

	@Override
	protected boolean validateObject() {
		if ( ! super.validateObject()) {
			return false;
		}
		// The length check applies to the raw text; a 61-character path is refused.
		if (60 < txtFilePathOriginal.getText().length()) {
			JOptionPane.showMessageDialog(this, res.getString("lblFilePathOriginal_Text") + " " + res.getString("at_most_60") );
			return false;
		}
		if (60 < txtFilePathProduction.getText().length()) {
			JOptionPane.showMessageDialog(this, res.getString("lblFilePathProduction_Text") + " " + res.getString("must have at most 60 chars") );    		
			return false;
		}
		if (txtLetteringLine1.isEnabled() && (txtLetteringLine1.getText() == null || txtLetteringLine1.getText().length() == 0)) {
			JOptionPane.showMessageDialog(this, res.getString("msgLetteringLine1Mandatory") );
			return false;
		}
		// A customer that does not charge pre-charges triggers a notice whenever the price field
		// has text; saving still goes ahead.
		if ( customer != null && ! customer.isChargePreCharge() ) {
			if ( priceField.getText() != null ) {
				JOptionPane.showMessageDialog(this, res.getString("msgEmblemNotCharge") + " " + customer.getNumber() + " " + res.getString("msgCustPrepCharge_notChecked"));				
			}
		}
		return true;
	}

	
	/**
	 * @return the mainPanel
	 */
	private JTabbedPane getTabbedPane() {
		return mainPanel;
	}
	
	/**
	 * Reads BrowserPath from the properties file named by MainFrame; a read error is ignored and
	 * the result may then be null.
	 */
	private String getBrowserPath() {        
		ABSProperties prop = new ABSProperties();
		try{
			MainFrame.getInstance();
			prop.load(MainFrame.getPropertyFileName());
		}catch(IOException e){}                
		
		String browserPath = prop.getProperty("BrowserPath");
		return browserPath;
	}

	/**
	 * Hides only the customer label and field; the customer is still loaded and used for prices.
	 */
	public void hideCustomerFields() {
		lblCustomer.setVisible(false);
		txtCustomer.setVisible(false);
	}

	/**
	 * Only swaps the reference the mapping code uses; the table placed in the embroidery tab by
	 * jbInit stays where it is.
	 */
	public void setEmbroideryColorTable(EmbroideryColorTable embroideryColorTable) {
		this.embroideryColorTable = embroideryColorTable;
	}

}
