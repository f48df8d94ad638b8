/*
 * A Swing data-entry form for one emblem on a work-order line. jbInit first calls initialize,
 * which reads module flags and settings and then builds the components, and only after that lays
 * them out in tabs. mapObjectToScreen fills the screen from the emblem, its parent line, the
 * parent form and the emblem template line. mapScreenToObject writes the editable values back, and
 * load, create and store pass the object through the application server's garment manager. Several
 * fields carry state between these calls: the setting flags, the cached product, prevProduct,
 * prevQuantity, emblemToMap and wearerEmployment. A pricing section exists only when the
 * emblems-on-sales-note setting is 1.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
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
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOneColumnComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOpenButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JWorkOrderLineEmblem extends JABSPresentationObject 
{
	/**
	 * Loaded in initialize before any component is built, because the radio-group models and every
	 * label read their texts from it.
	 */
	ABSResourceBundle res;
	
	/**
	 * Read-only header rows copied from the parent form when the emblem is mapped.
	 */
	JLabel lblCustomer; //Work Order information 
	JLabel lblWearer;
	JLabel lblParentProduct;
	
	JABSRedisplayField txtCustomer;
	JABSRedisplayField txtWearer;
	JABSRedisplayField txtProduct;
	
	JLabel lblType; //Emblem definition
	JLabel lblDefinition;
	ABSRBBtnGroup rbEmblemType;
	ABSRBBtnGroup rbDefinition;
	
	JLabel lblProduct; //Product information
	/**
	 * Selects the parent product. Its action listener reruns actionProductSelected and copies the
	 * product's emblem type into rbEmblemType.
	 */
	JABSProductSearchField srfProduct; //Parent Product
	JLabel lblSize;
	SizeDefinitionComboBox cmbSizeDefinition;
	JLabel lblFabric;
	JLabel lblFont;
	FabricComboBox cmbFabric;
	EmblemFontComboBox cmbFont;
	JLabel lblBackground;
	JLabel lblText;
	JLabel lblBorder;
	ColorComboBox cmbBackgroundColor;
	ColorComboBox cmbTextColor;
	ColorComboBox cmbBorderColor;

	JLabel lblDescription;
	JABSStringTextField txtDescription;
	
	JLabel lblPlacement;	//Placement information
	PlacementComboBox cmbPlacement;
	JLabel lblAttachmentBy;
	AttachmentByComboBox cmbAttachmentBy;
	
	JLabel lblQtyGarment;	//Ordering information
	JABSSpinField sfQtyGarment;
	JLabel lblIssuedQuantity;
	JABSNumberTextField txtIssuedQuantity;
	
	JABSFaddingLabel lblPlacementDetails;
	JABSFaddingLabel lblProductInformation;
	JABSFaddingLabel lblOrderingInformation;
	JABSFaddingLabel lblPricing; 
	
	JLabel lblQtyReserved;
	JLabel lblCancelledQuantity;
	JLabel lblOutStandingQuantity;
	JLabel lblQtyBackOrder;
	JABSNumberTextField txtQtyReserved;
	JABSNumberTextField txtCancelledQuantity;
	JABSNumberTextField txtOutStandingQuantity;
	JABSNumberTextField txtQtyBackOrder;
	JABSButton btnShowReservations;
	JABSButton btnBackOrder;
	
	JLabel lblEmpty; //Blank label, used to draw some blank space
	/**
	 * Fully loaded copy of the selected product. actionProductSelected fetches it again only when
	 * the selected product's ID differs from the cached one, and mapScreenToObject stores it on
	 * emblems that have no template line.
	 */
	Product product;
	/**
	 * This field and the other pricing fields below stay null unless settingEmblemsOnSalesNote is
	 * 1, so each use is guarded by that setting or by a null check.
	 */
	private JLabel lblSalesPrice = null; //Sales price
	private JABSRealTextField txtSalesPrice = null;
	private JLabel lblCurrencyCode = null;
	private JLabel lblTotalAmount = null; //Total Amount
	private JABSRealTextField txtTotalAmount = null;

	/**
	 * Read once in initialize and defaulted to 0 when the lookup fails. The value 1 turns on
	 * creation, layout and mapping of the pricing section.
	 */
	private int settingEmblemsOnSalesNote;
	/**
	 * When true, calculateDefaultSalesPrice leaves the sales price editable after filling in the
	 * default. It stays false if the setting cannot be read.
	 */
	boolean settingAllowPriceChange;
	/**
	 * Both are set while mapping, and only in pricing mode when the work order has a customer.
	 * currency is set to null when its lookup fails, and every rounding step is then skipped.
	 */
	Customer customer;
	Currency currency;
	
	private JTabbedPane mainPanel;
    private JPanel tabEmblemDetails;
    private JPanel tabEmbroideryInfo;
    
    /**
     * Records whether the EMBROIDERYLETTERING module is active for the current plant. It decides
     * whether the lettering rows are laid out and how the embroidery tab is kept or removed.
     */
    private boolean hasEMBROIDERY;
    private boolean isLetteringLine1Mandatory;
    private JABSFaddingLabel lblEmbroideryLettering;
    private JABSCheckBox cbEmbroideryLettering;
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
	private JABSRedisplayField txtColorPalette;
	private EmbroideryColorTable embroideryColorTable;

	/**
	 * Taken from the work-order line form and used to prefill the lettering lines for emblems of
	 * type 2. It is never reset, so a mapping that comes from a sales form keeps the previous
	 * value.
	 */
	private WearerEmployment wearerEmployment;

	/**
	 * The emblem last passed to mapObjectToScreen. The checkbox listener reads it to know where to
	 * refill the lettering lines from.
	 */
	private WorkOrderLineEmblem emblemToMap;

    /**
     * Kept in a field so that mapObjectToScreen can detach it while it sets the checkbox in code,
     * and actionDestroy can detach it at the end.
     */
    private ItemListener itemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent event) {
        	enableOrDisableLetteringLines();
        }
    };
	
	JABSScrollablePicture lblPaintEmblemPicture;
	JABSScrollablePicture lblPaintPlacementPicture;
	
	JPanel tabEmblemPicture;
	JPanel tabPlacementPicture;
	
	private JABSOpenButton btnGoOriginal;

	private JABSOpenButton btnGoProduction;
	
    /**
     * Product shown at the end of the previous mapping. It lets the next mapping skip
     * actionProductSelected when the product has not changed.
     */
    Product prevProduct;

	/**
	 * Refreshed from the server on every mapping and treated as false on any failure. It controls
	 * the back-order row and the quantity-change checks in validateObject.
	 */
	boolean hasADVANCEDPURCHASING;

	WOLineEmblemReservationsDialog dialogWorkOrderEmblemReservation;

	BackOrderWOLEDialog backOrderWOLEDialog;
	/**
	 * Work order resolved from the parent form just before the back-order dialog is opened.
	 * createPresentationObject hands it to the back-order screen.
	 */
	WorkOrder wo;
		
	/**
	 * Requested quantity as loaded from the server. validateObject compares it with the edited
	 * quantity to detect a change.
	 */
	int prevQuantity;
	
	/**
	 * The constructor starts from an empty emblem as the current object, so the form has an object
	 * before the first load.
	 */
	public JWorkOrderLineEmblem()
	{
		super();
	    setCurrentObject(new WorkOrderLineEmblem());
	}
	
	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) 
	{
		// The emblem is saved in emblemToMap before anything else, so the checkbox listener can
		// later refill the lettering lines from it.
		WorkOrderLineEmblem emblem = (WorkOrderLineEmblem) po;
		emblemToMap = emblem;
		WorkOrderLine line =  (WorkOrderLine) getParentObject();		

	  	// With no dialog as parent there is no parent form to copy header data from, and mapping
	  	// stops here.
	  	if (getParentDataEntryForm() == null)
			return;

        // The parent form decides where the header comes from. A sales form supplies the customer
        // and distribution point, and a work-order line form supplies the customer, the wearer and
        // the wearer employment.
        JABSPresentationObject presObj = ((JDataEntryDialog)getParentDataEntryForm()).getTablePanel().getParentPresentationObject();        
	  	
	  	//information from the previous forms
	  	if (presObj instanceof JWorkOrderLineSales)			
	  	{
	  		JWorkOrderLineSales presObjSales = (JWorkOrderLineSales)presObj;
	  		//Sales note: customer and distribution point come from the sales note form
	  		txtCustomer.setText(presObjSales.txtCustomer.getText());
	  		txtWearer.setText(presObjSales.getDistribPoint());
	  		lblWearer.setText(res.getString("lblDistributionPoint"));
	  	}
	  	else if (presObj != null)//came from the JWorkOrderLine form
	  	{
	  		JWorkOrderLine presObjWOL = (JWorkOrderLine) presObj;
	  		txtCustomer.setText(presObjWOL.txtCustomer.getText());
	  		txtWearer.setText(presObjWOL.txtWearer.getText());
	  		lblWearer.setText(res.getString("lblWearer_Text"));
	  		
	  		wearerEmployment = presObjWOL.getWearerEmployment();
	  	}
		    		
		// The currency is looked up only in pricing mode. Its decimal count sets the number of
		// fraction digits in the price and total fields; for example, 2 decimals shows a price as
		// 12.50.
		if ((settingEmblemsOnSalesNote == 1) && (line.getWorkOrder().getCustomer() != null))
		{
			customer = line.getWorkOrder().getCustomer();
			try
			{
				currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(customer.getID());
				txtSalesPrice.setFractionDigits(currency.getDecimals());
				txtTotalAmount.setFractionDigits(currency.getDecimals());
			}
			catch (Exception e)
			{
				currency = null;
				ExceptionHandler.handle(e);
				
			}
		}
		
		// Shows the product code and its description in the current language. If a description is
		// missing, the resulting NullPointerException leads to showing the code alone, or an empty
		// text when there is no product.
		try
		{
			txtProduct.setText(line.getProduct().getCode(),line.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}
		catch (NullPointerException e)
		{
			if (line.getProduct()!=null)
				txtProduct.setText(line.getProduct().getCode());
			else
				txtProduct.setText("");
		}
		
		//Emblem definition
		if (emblem.getEmblemTemplateLine() != null)
			rbEmblemType.setSelectedValue(emblem.getEmblemTemplateLine().getEmblemType());
		else if ((emblem.getProduct() != null) && (emblem.getProduct().getEmblemProduct() != null))
			rbEmblemType.setSelectedValue(emblem.getProduct().getEmblemProduct().getEmblemType());
		// All three emblem-type buttons are disabled, so the type is for display only and can
		// change only through the product search listener.
		rbEmblemType.getRBButton(1).setEnabled(false);
		rbEmblemType.getRBButton(2)	.setEnabled(false);
		rbEmblemType.getRBButton(3).setEnabled(false);

		// In mode 1 the definition is always PREDEFINED. In other modes it is USERDEFINED only
		// when a template line exists without a product; for example, a template line with product
		// null shows USERDEFINED.
		if (getMode() == 1)
			rbDefinition.setSelectedValue(DefinitionRBBtnGroup.PREDEFINED);

		if (getMode() != 1)
			rbDefinition.setSelectedValue((emblem.getEmblemTemplateLine() == null) ? DefinitionRBBtnGroup.PREDEFINED : ((emblem.getEmblemTemplateLine().getProduct() == null) ? DefinitionRBBtnGroup.USERDEFINED : DefinitionRBBtnGroup.PREDEFINED));
		rbDefinition.getRBButton(DefinitionRBBtnGroup.PREDEFINED).setEnabled(false);
		rbDefinition.getRBButton(DefinitionRBBtnGroup.USERDEFINED).setEnabled(false);

		// The parent product comes from the emblem itself when there is no template line, and from
		// the template line otherwise.
		if (emblem.getEmblemTemplateLine() == null)
			srfProduct.setPersistentObject(emblem.getProduct()); //Parent product
		else
			srfProduct.setPersistentObject(emblem.getEmblemTemplateLine().getProduct());
		
		// The product can be changed only in mode 1 and only at access level 0.
		if (getMode() != 1)
			srfProduct.setEnabled(false);
		else
			srfProduct.setEnabled(getAccessLevel() == 0);
			
		//Size info
		cmbSizeDefinition.setSelectedItem(emblem.getSizeDefinition());
		
		
		// When the emblem has no size of its own, the combo is reloaded with the unfiltered emblem
		// size list and the template line's size is selected.
		if (emblem.getSizeDefinition() == null && emblem.getEmblemTemplateLine()!=null)
		{
			//fall back to the size defined on the template line
			cmbSizeDefinition.refreshForEmblems();
			cmbSizeDefinition.setSelectedItem(emblem.getEmblemTemplateLine().getSizeDefinition());  
		}			
		
		// Size follows the same edit rule as the product: editable in mode 1 at access level 0
		// only.
		if (getMode() != 1)
			cmbSizeDefinition.setEnabled(false);
		else
			cmbSizeDefinition.setEnabled(getAccessLevel() == 0);
			
		//Details info
		if (emblem.getProduct() != null)
		{
			cmbFabric.setSelectedItem(emblem.getProduct().getFabric());			
			cmbFont.setSelectedItem(emblem.getProduct().getEmblemProduct().getFont());			
			cmbBackgroundColor.setSelectedItem(emblem.getProduct().getColor());			
			cmbTextColor.setSelectedItem(emblem.getProduct().getEmblemProduct().getTextColor());
			cmbBorderColor.setSelectedItem(emblem.getProduct().getEmblemProduct().getBorderColor());
			
			try
			{
				txtDescription.setText(emblem.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			}
			catch (NullPointerException e)
			{ 
				txtDescription.setText("");					
			}
			
			cmbPlacement.setSelectedItem(emblem.getPlacement());
			cmbAttachmentBy.setSelectedIndex(emblem.getAttachmentBy());
		}
		else if (emblem.getEmblemTemplateLine() != null)
		{
			//Product does not exist. Data is from the template line.
			cmbFabric.setSelectedItem(emblem.getEmblemTemplateLine().getFabric());			
			cmbFont.setSelectedItem(emblem.getEmblemTemplateLine().getFont());			
			cmbBackgroundColor.setSelectedItem(emblem.getEmblemTemplateLine().getBkgColor());			
			cmbTextColor.setSelectedItem(emblem.getEmblemTemplateLine().getTextColor());			
			cmbBorderColor.setSelectedItem(emblem.getEmblemTemplateLine().getBorderColor());			
			txtDescription.setText(emblem.getEmblemTemplateLine().getDescription());		
			cmbPlacement.setSelectedItem(emblem.getEmblemTemplateLine().getPlacement());			
			cmbAttachmentBy.setSelectedIndex(emblem.getEmblemTemplateLine().getAttachmentBy());		
		}
		else
		{
			cmbFabric.setSelectedItem(null);
			cmbFont.setSelectedItem(null);
			cmbBackgroundColor.setSelectedItem(null);
			cmbTextColor.setSelectedItem(null);
			cmbBorderColor.setSelectedItem(null);
			txtDescription.setText("");		
			cmbPlacement.setSelectedItem(null);
			cmbAttachmentBy.setSelectedIndex(-1);		
		}
		
		// Fabric, font, colors and description are always read-only and mirror the chosen product
		// or template.
		cmbFabric.setEnabled(false);
		cmbFont.setEnabled(false);
		cmbBackgroundColor.setEnabled(false);
		cmbTextColor.setEnabled(false);
		cmbBorderColor.setEnabled(false);
		txtDescription.setEnabled(false);	
		
		//Ordering information
		sfQtyGarment.setIntValue(emblem.getQtyRequested());
		txtIssuedQuantity.setValue(emblem.getQtyIssued());
		txtIssuedQuantity.setEnabled(false);
		txtQtyReserved.setValue((emblem.getQuantityReserved()));
		txtQtyReserved.setEnabled(false);

		if (emblem.getEmblemTemplateLine() != null)
			txtCancelledQuantity.setValue((line.getQuantityCancelled() * emblem.getEmblemTemplateLine().getQtyPerGarment()));
		else
			txtCancelledQuantity.setValue(0L);
		txtCancelledQuantity.setEnabled(false);

		// Outstanding equals requested minus issued minus cancelled; for example, 20 − 5 − 6 = 9.
		txtOutStandingQuantity.setValue((emblem.getQtyRequested() - emblem.getQtyIssued() - txtCancelledQuantity.getValue()));
		txtOutStandingQuantity.setEditable(false);
	      // The price and total are hidden unless the work order's origin is 6 and it is not a
	      // driver sale. Hidden fields also lose their not-null requirement, so an empty price
	      // does not block validation.
	      if (settingEmblemsOnSalesNote == 1)
	        {
	        	if ((line.getWorkOrder().getOrigin() != 6)|| 
	        			line.getWorkOrder().isDriverSales()
	        			)
	    		{
	        		lblSalesPrice.setVisible(false);
	            	txtSalesPrice.setVisible(false);
	            	txtSalesPrice.setNotNull(false);
	    			lblCurrencyCode.setVisible(false);
	    			lblTotalAmount.setVisible(false);
	    			txtTotalAmount.setVisible(false);
	    			txtTotalAmount.setNotNull(false);
	    		}
	        	
				// A price is shown only when both a product and a size are known. Otherwise the
				// visible price and total fields are forced to 0.0 and disabled.
				if ((emblem.getProduct() != null)&&(emblem.getSizeDefinition() != null))
				{
					
					if(txtSalesPrice.isVisible())
					{
	    				txtSalesPrice.setValue(emblem.getSalesPrice());
					}
				}
				else 
				{
					if(txtSalesPrice.isVisible())
					{
						txtSalesPrice.setEnabled(false);
	    				txtSalesPrice.setValue(0.0);
					}
					if(txtTotalAmount.isVisible())
					{
						txtTotalAmount.setEnabled(false);
						txtTotalAmount.setValue(0.0);
					}
				}
	    		
	    		if(lblCurrencyCode.isVisible() && currency != null)
	    		lblCurrencyCode.setText(currency.getCode());
	    		
	  			// The total is the stored price times the requested quantity, rounded to the
	  			// currency decimals; for example, 12.5 × 4 = 50.00 with 2 decimals.
	  			if(txtTotalAmount.isVisible() && currency != null)
	  			txtTotalAmount.setValue(ABSUtil.round(emblem.getSalesPrice()*emblem.getQtyRequested(), currency.getDecimals()));
	        }

	      // actionProductSelected runs on the first mapping or when the product ID differs from
	      // the previous one. It refilters the size list, keeps the size selected above if that
	      // size is still offered, and refreshes the details from the full product.
	      if (prevProduct == null || (srfProduct.getPersistentObject() != null && srfProduct.getPersistentObject().getID() != prevProduct.getID()))
	      {
	      	actionProductSelected();
	      }

	      prevProduct = (Product) srfProduct.getPersistentObject();
	      
	      //Embroidery tab depends on the EMBROIDERYLETTERING module and on the wearer
	      isLetteringLine1Mandatory = true;
	      // indexOfTab returns -1 for a missing tab. Index 0 always holds the details tab, so
	      // index <= 0 means the embroidery tab was removed by an earlier mapping and has to be
	      // appended again.
	      int index = mainPanel.indexOfTab(res.getString("tabEmbroidery")); 
			
	      if (index <= 0)
			{
				mainPanel.addTab(res.getString("tabEmbroidery"), tabEmbroideryInfo);
				index = mainPanel.indexOfTab(res.getString("tabEmbroidery"));
			}
								
	      // Without the lettering module, the tab is removed unless a wearer is known, the mode is
	      // neither 1 nor 4, and the template line belongs to an emblem template. Those emblems
	      // keep the tab so their embroidery colors stay visible.
	      if (!hasEMBROIDERY)
	      {
	    	  isLetteringLine1Mandatory = false;
	    	  
	    	  //the tab stays when the template line belongs to an emblem template, to show the Embroidery Colors lines
	    	  if ((wearerEmployment == null || getMode() == 1 || getMode() == 4 
	    			  || emblem.getEmblemTemplateLine() == null || emblem.getEmblemTemplateLine().getEmblemTemplate() == null) && index > 0)
	    		  mainPanel.remove(index);
			}
			else if ((wearerEmployment == null) && !(presObj instanceof JWorkOrderLineSales))
			{
				//sales workorders wearerEmployment is null and the embroideryColorTable should be visible
				isLetteringLine1Mandatory = false;
				if (index>0)
					mainPanel.remove(index);
			}


			if (hasEMBROIDERY)
			{
				// The listener is detached while the checkbox is set in code. If it stayed
				// attached, the change would overwrite the stored lettering with template or
				// wearer text.
				cbEmbroideryLettering.removeItemListener(itemListener);
				cbEmbroideryLettering.setSelected(emblem.isEmbroideryLettering());
				if (!emblem.isEmbroideryLettering())
				{
					txtLetteringLine1.setEnabled(false);
					txtLetteringLine2.setEnabled(false);
					txtLetteringLine3.setEnabled(false);
				}
				else
				{
					// Lettering lines are editable only when lettering is on, the mode is not 3
					// and the access level is 0.
					txtLetteringLine1.setEnabled((getMode() != 3 && getAccessLevel() == 0));
					txtLetteringLine2.setEnabled((getMode() != 3 && getAccessLevel() == 0));
					txtLetteringLine3.setEnabled((getMode() != 3 && getAccessLevel() == 0));
				}
				txtLetteringLine1.setText(emblem.getEmbroideryLetteringLine1());
				txtLetteringLine2.setText(emblem.getEmbroideryLetteringLine2());
				txtLetteringLine3.setText(emblem.getEmbroideryLetteringLine3());
		        cbEmbroideryLettering.addItemListener(itemListener);
			}
			
			// File paths are cleared in every mode except 2. When a template line exists, they are
			// refilled from it further down.
			if (getMode() != 2)
			{
				txtFilePathOriginal.setText("");
				txtFilePathProduction.setText("");
			}
	      
	      // Tab Emblem Picture	             
	        index = mainPanel.indexOfTab(res.getString("tabEmblem_Picture")); 
			if (index <= 0)
			{			    
				mainPanel.addTab(res.getString("tabEmblem_Picture"), tabEmblemPicture);
    			index = mainPanel.indexOfTab(res.getString("tabEmblem_Picture"));
    					
			}
	
			if (emblem.getEmblemTemplateLine() == null)
			{
				if(index > 0)
					mainPanel.remove(index);
			}
			else  if (emblem.getEmblemTemplateLine().getEmblemImage()==null) 
    		{    		    
    			mainPanel.setEnabledAt(index, false);
    		}
    		else 
    		{    
    		    mainPanel.setEnabledAt(index, true);
    		}   			
	      
	     //Tab Placement Picture
	      index = mainPanel.indexOfTab(res.getString("tabPlacement_Picture")); 
			if (index <= 0)
			{		    
				mainPanel.addTab(res.getString("tabPlacement_Picture"), tabPlacementPicture);
    			index = mainPanel.indexOfTab(res.getString("tabPlacement_Picture"));
    			
			}
			
			if (emblem.getEmblemTemplateLine() == null)
			{
				if(index > 0)
					mainPanel.remove(index);
			}
	      else if (emblem.getEmblemTemplateLine().getPlacementImage()==null) 
	      {    		    
	  			mainPanel.setEnabledAt(index, false);
	  		}
	  		else 
	  		{    
	  		    mainPanel.setEnabledAt(index, true);
	  		}
	      
	      
	      // Reservations can be viewed in every mode except 1.
	      if (getMode() == 1)
	      	btnShowReservations.setEnabled(false);
	      else
	      	btnShowReservations.setEnabled(true);
	      
	    try
		{
			// The module flag is read from the server on every mapping. A failure is only logged
			// and hides the back-order row.
			hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		}
	    catch (Exception e)
		{
			hasADVANCEDPURCHASING = false;
			ExceptionHandler.handleWithLogOnly(e, "");
		}	      

	    txtQtyBackOrder.setEnabled(false);
	    if (hasADVANCEDPURCHASING)
	    {	    	    		
    		// The back-order row is hidden when the parent is a sales form. Otherwise the quantity
    		// is fetched for this emblem's ID; a failed fetch is only logged and leaves the
    		// quantity at 0.
    		if (presObj instanceof JWorkOrderLineSales)
    		{
    	  		lblQtyBackOrder.setVisible(false);
    	  		txtQtyBackOrder.setVisible(false);
    	  		btnBackOrder.setVisible(false);	    			    	
    		}
    		else
    		{
        		lblQtyBackOrder.setVisible(true);
        		txtQtyBackOrder.setVisible(true);		            
        		txtQtyBackOrder.setEnabled(false);
        		long backOrderQty = 0;
        		try
                {
	                backOrderQty = ProxyAppServer.getInstance().getGarmentMgr().getBackOrderQtyForWOLE(emblem.getID());
                }
                catch (ServerArchipelException e)
                {
	                ExceptionHandler.handleWithLogOnly(e, "");
                }
        		// A back-order quantity of 0 shows as an empty field, and the back-order button is
        		// enabled only for a positive quantity.
        		txtQtyBackOrder.setText(""+(backOrderQty > 0 ? backOrderQty : ""));
	      		btnBackOrder.setVisible(true);		            
	      		btnBackOrder.setEnabled(backOrderQty > 0);
    		}
	    }
	    else
	    {
	  		lblQtyBackOrder.setVisible(false);
	  		txtQtyBackOrder.setVisible(false);
	  		btnBackOrder.setVisible(false);	    	
	    }

	  // The embroidery file paths, stitch count, setup fee, color palette and color table are
	  // filled only from the template line.
	  if(emblem.getEmblemTemplateLine()!=null )
	  {
		  	
		  txtFilePathOriginal.setText(emblem.getEmblemTemplateLine().getEmbroideryFilePathOriginal());
			
		  txtFilePathProduction.setText(emblem.getEmblemTemplateLine().getEmbroideryFilePathProduction());
			
		  realStitchCount.setValue(emblem.getEmblemTemplateLine().getStitchCount());
			
		  realSetupFee.setValue(emblem.getEmblemTemplateLine().getSetupFee());
			
		  txtColorPalette.setText(emblem.getEmblemTemplateLine().getColorPalette());
		  
		  embroideryColorTable.populate(emblem.getEmblemTemplateLine().getEmbroideryColors());
		  
		  if (null!=line.getWorkOrder().getCustomer())
		  {
			  // The setup fee uses the customer's invoice decimals; with 2 decimals the field
			  // allows 5 + 2 = 7 characters and 2 fraction digits.
			  int decs = line.getWorkOrder().getCustomer().getCurrency().getInvoiceAmountDecimals();
			  realSetupFee.setNoOfChars(5+decs);
			  realSetupFee.setFractionDigits(decs);
		  }
		  
		  if(emblem.getEmblemTemplateLine().getEmblemImage()!=null)
		  {			  			  
			  // The image is loaded again by ID so that its data is available. If that load fails,
			  // the reference taken from the template line is kept and its data is shown.
			  Image image = emblem.getEmblemTemplateLine().getEmblemImage();
	  		try
			{
				image = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(image.getID(), Image.class);
			}
	        catch (Exception ex)
	        {
	        	ExceptionHandler.handle(ex);                	                	
	        }  
		  ImageIcon imageIcon = new ImageIcon(image.getImageData()); 
	  	  lblPaintEmblemPicture.setIcon(imageIcon);			  
		  }
		  else
			  lblPaintEmblemPicture.setIcon(null);
		  
		  if(emblem.getEmblemTemplateLine().getPlacementImage()!=null)
		  {
			  // For the placement image a failed load leaves image null, and the picture label is
			  // then cleared instead of showing data.
			  Image image = null;
	  		try
			{
				image = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(emblem.getEmblemTemplateLine().getPlacementImage().getID(), Image.class);
			}
	        catch (Exception ex)
	        {
	        	ExceptionHandler.handle(ex);                	                	
	        }  
		  ImageIcon imageIcon = (image == null) ? null : new ImageIcon(image.getImageData()); 
	  	  lblPaintPlacementPicture.setIcon(imageIcon);			  
		  }
		  else
			  lblPaintPlacementPicture.setIcon(null);
	  }

	}
	
	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) 
	{
		// Only fields the user can edit are written back. The work-order line is always set from
		// the parent object.
		WorkOrderLineEmblem emblem = (WorkOrderLineEmblem) po;
		emblem.setWorkOrderLine((WorkOrderLine) getParentObject());
		// Emblems taken from a template line keep their product. Only free emblems receive the
		// product chosen in the search field.
		if (emblem.getEmblemTemplateLine() == null)
			emblem.setProduct(product);
		emblem.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		emblem.setPlacement((Placement) cmbPlacement.getSelectedItem());
		// The selected index is stored as the attachment code. refresh fills the combo with values
		// 0 to 4 in position order, so the index equals the value.
		emblem.setAttachmentBy(cmbAttachmentBy.getSelectedIndex());
		emblem.setQtyRequested(sfQtyGarment.getIntValue());
		emblem.setEmbroideryLettering(cbEmbroideryLettering.isSelected());
		// The lettering lines are copied even when they are disabled. After the checkbox is
		// cleared they hold null.
		emblem.setEmbroideryLetteringLine1(txtLetteringLine1.getText());
		emblem.setEmbroideryLetteringLine2(txtLetteringLine2.getText());
		emblem.setEmbroideryLetteringLine3(txtLetteringLine3.getText());
	      
    	// The price is saved only in pricing mode and only when both price and total are visible,
    	// so hidden pricing never overwrites the stored price.
    	if (settingEmblemsOnSalesNote == 1)
	    	if(txtSalesPrice.isVisible()&& txtTotalAmount.isVisible())
	    		emblem.setSalesPrice(txtSalesPrice.getValue());
    		
		// In mode 1 the object is flagged 'I' before it is saved.
		if (getMode() == 1)
		    emblem.setDbFlag('I');
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception 
	{
		// The loaded requested quantity is kept in prevQuantity so validateObject can detect a
		// quantity change.
		PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id,WorkOrderLineEmblem.class);
		prevQuantity = ((WorkOrderLineEmblem) po).getQtyRequested();
		return po;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception 
	{
		ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderLineEmblem((WorkOrderLineEmblem) getCurrentObject());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception 
	{
		WorkOrderLineEmblem po = (WorkOrderLineEmblem) getCurrentObject();
		// The server returns the new ID, and it is written back onto the current object so later
		// saves refer to the created row.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().createWorkOrderLineEmblem(po));
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception 
	{
	}
	
	public void actionProductSelected()
	{
		// Without a product, the size combo is reloaded with the unfiltered emblem size list and
		// left with no selection.
		if (srfProduct.getPersistentObject() != null)
		{
            // The current size is remembered before the list is refiltered for the product. If the
            // product offers no sizes, none is selected; if it offers one, that one is selected;
            // if it offers more, the old size is kept when present and the first size is chosen
            // otherwise.
            SizeDefinition originalSize = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			cmbSizeDefinition.refreshForEmblems(srfProduct.getPersistentObject().getID());
			if (cmbSizeDefinition.getItemCount() == 0)
				cmbSizeDefinition.setSelectedItem(null);
			else if (cmbSizeDefinition.getItemCount() == 1)
				cmbSizeDefinition.setSelectedIndex(0);
			else
			{
				ArrayList cmbSizeDefinitionLOV = ((ABSPOTableModel) cmbSizeDefinition.getModel()).getDataArray();
				if (cmbSizeDefinitionLOV != null && cmbSizeDefinitionLOV.contains(originalSize))
					cmbSizeDefinition.setSelectedItem(originalSize);
				else
					cmbSizeDefinition.setSelectedIndex(0);
			}
			
    		// The full product is fetched only when the selection's ID differs from the cached
    		// product. If the fetch fails, the search field's own object is used instead.
    		if (product == null || product.getID() != srfProduct.getPersistentObject().getID())
    		{
				//Reload the full product for fabric, color and font
				product = (Product) srfProduct.getPersistentObject();
				try
				{
					product = (Product) ProxyAppServer.getInstance().getProductMgr().getProduct(product.getID());
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
    		}

			// The detail combos and the description are refreshed from the product each time,
			// whether or not it was fetched again.
			cmbFabric.setSelectedItem(product.getFabric());			
			cmbFont.setSelectedItem(product.getEmblemProduct().getFont());			
			cmbBackgroundColor.setSelectedItem(product.getColor());		
			cmbTextColor.setSelectedItem(product.getEmblemProduct().getTextColor());
			cmbBorderColor.setSelectedItem(product.getEmblemProduct().getBorderColor());
			if (product.getDescription(ABSSettings.getCurrentLanguage()) != null)
				txtDescription.setText(product.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			else
				txtDescription.setText("");
		}
		else
		{
			cmbSizeDefinition.refreshForEmblems();
			cmbSizeDefinition.setSelectedItem(null);
		}
	}
	
	
	protected void initialize()
	{
		try
		{
			// Module flags and settings are read first, because initializeTabDetails,
			// jbInitTabEmblemDetails and jbInitTabEmbroidery decide which components to build and
			// lay out from them.
			hasEMBROIDERY = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EMBROIDERYLETTERING");
        }
        catch (Exception ex)
        {
        	hasEMBROIDERY = false;
        }
		
		settingEmblemsOnSalesNote = 0;
		try
		{
			// The pricing setting stays 0 when the lookup throws, and the error is reported to the
			// user.
			settingEmblemsOnSalesNote = ProxyAppServer.getInstance().getIntegerSettingValue("EMBLEMSONSALESNOTE");						
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
			

		try
		{
	        settingAllowPriceChange = ProxyAppServer.getInstance().getBooleanSettingValue("SALESNOTEALLOWPRICECHANGE");
		}
        catch (Exception e)
        {
        	ExceptionHandler.handleWithLogOnly(e, "");
	        
        } 

        // The bundle has to be loaded here, before initializeTabDetails creates the radio-group
        // models that read their option texts from it.
        res = ABSResourceBundle.getBundle("WorkOrder_Res");
        
		//Work Order information
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		lblWearer = new JLabel();
		lblWearer.setText(res.getString("lblWearer_Text"));
		
		txtWearer = new JABSRedisplayField();
		txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblWearer.setLabelFor(txtWearer);
		
		lblParentProduct = new JLabel();
		lblParentProduct.setText(res.getString("lblParentProduct_Text"));
		
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblParentProduct.setLabelFor(txtProduct);
		
		// The two tab initializers create the components only. Layout happens later in jbInit.
		initializeTabDetails();
		inizializeTabEmbroidery();
		
		lblPaintEmblemPicture = new JABSScrollablePicture(null);
		lblPaintEmblemPicture.setName("lblPaintEmblemPicture");
		
		lblPaintPlacementPicture = new JABSScrollablePicture(null);
		lblPaintPlacementPicture.setName("lblPaintPlacementPicture");
	}

	
	private void initializeTabDetails()
	{
		
		lblType = new JLabel(); //Emblem definition
		lblType.setText(res.getString("lblType_Text")); 
		lblType.setName("lblType");
		// The emblem type group offers values 1, 2 and 3. mapObjectToScreen disables all three
		// buttons.
		rbEmblemType = new EmblemTypeRBBtnGroup().createABSRBBtnGroup(); 
		rbEmblemType.setName("rbEmblemType");

		lblDefinition = new JLabel();
		lblDefinition.setText(res.getString("lblDefinition_Text"));
		lblDefinition.setName("lblDefinition");
		rbDefinition = new DefinitionRBBtnGroup().createABSRBBtnGroup();
		// The definition group's listener enables, or clears and locks, the product search field
		// when the selection changes.
		rbDefinition.addPropertyChangeListener(new DefinitionListener());
		rbDefinition.setName("rbDefinition");
		
		lblEmpty = new JLabel();
		
		lblProductInformation = new JABSFaddingLabel();
		lblProductInformation.setText(res.getString("lblProductInformation_Text"));
		lblProductInformation.setName("lblProductInformation");
		
		lblPlacementDetails = new JABSFaddingLabel();
		lblPlacementDetails.setText(res.getString("lblPlacementDetails_Text"));
		lblPlacementDetails.setName("lblPlacementDetails");
		
		lblOrderingInformation = new JABSFaddingLabel();
		lblOrderingInformation.setText(res.getString("lblOrderingInformation_Text"));
		lblOrderingInformation.setName("lblOrderingInformation");
		
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblParentProduct_Text"));
		lblProduct.setName("lblProduct");
		
		srfProduct = new JABSProductSearchField();
		// The product is mandatory, the search is limited to merchandise type 4, and it is
		// filtered by business unit.
		srfProduct.setNotNull(true);
		srfProduct.setAllowedTypesOfMerchandize(4);
		srfProduct.setFilterForBusinessUnit(true);
		
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblParentProduct_Text")); //For messages
		// After a product is chosen, its sizes and details are refreshed and the emblem type
		// follows the product's emblem product, if it has one.
		srfProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	actionProductSelected();
            	if (product != null && product.getEmblemProduct() != null)
            		rbEmblemType.setSelectedValue(product.getEmblemProduct().getEmblemType());
            }
        });
		srfProduct.setName("srfProduct");
		lblProduct.setLabelFor(srfProduct); 	
		
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		lblSize.setName("lblSize");
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setNotNull(true);
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbSizeDefinition.setName("cmbSizeDefinition");
	      // In pricing mode, a size change recomputes the default sales price. The listener counts
	      // a change only when the selected index differs from the last index it recorded.
	      if (settingEmblemsOnSalesNote == 1)
	        {
	    		cmbSizeDefinition.addItemListener(new ItemListener(){
	            	private int currSelectedIndex = -1;
	                public void itemStateChanged(ItemEvent e) {
	                    if (e.getStateChange() == ItemEvent.DESELECTED)
	                        if (isItemValueChanged())
	                        {
	                        	calculateDefaultSalesPrice();
	                            if((txtSalesPrice != null) && txtSalesPrice.isVisible())
	                            	txtSalesPrice.setEnabled(false);
	                            if((txtTotalAmount != null) &&txtTotalAmount.isVisible())
	                            	txtTotalAmount.setEnabled(false);
	                        }
	                }
	                // Returns true once for each new index and stores it, so repeated events for
	                // the same index do nothing.
	                private boolean isItemValueChanged()
	                {
	                	if(currSelectedIndex != cmbSizeDefinition.getSelectedIndex())
	                	{
	                		currSelectedIndex = cmbSizeDefinition.getSelectedIndex();
	                		return true;
	                	}
	                	return false;
	                }
	            });
	        }
		lblSize.setLabelFor(cmbSizeDefinition);
		
		lblFabric = new JLabel();
		lblFabric.setText(res.getString("lblFabric_Text"));
		lblFabric.setName("lblFabric");
		// refreshForEmblem limits the fabric and color lists to emblem entries.
		cmbFabric = FabricComboBox.createComboBox();
		cmbFabric.setNotNull(true);
		cmbFabric.refreshForEmblem();
		cmbFabric.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbFabric.setName("cmbFabric");
		lblFabric.setLabelFor(cmbFabric);
		
		lblFont = new JLabel();
		lblFont.setText(res.getString("lblFont_Text"));
		lblFont.setName("lblFont");
		cmbFont = EmblemFontComboBox.createComboBox();
		cmbFont.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbFont.setName("cmbFont");
		lblFont.setLabelFor(cmbFont);
		
		lblBackground = new JLabel();
		lblBackground.setText(res.getString("lblBackground_Text"));
		lblBackground.setName("lblBackground");
		cmbBackgroundColor = ColorComboBox.createComboBox();
		cmbBackgroundColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbBackgroundColor.refreshForEmblem();
		cmbBackgroundColor.setName("cmbBackgroundColor");
		lblBackground.setLabelFor(cmbBackgroundColor);

		lblText = new JLabel();
		lblText.setText(res.getString("lblText_Text"));
		lblText.setName("lblText");
		cmbTextColor = ColorComboBox.createComboBox();
		cmbTextColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbTextColor.refreshForEmblem();
		cmbTextColor.setName("cmbTextColor");
		lblText.setLabelFor(cmbTextColor);		
		
		lblBorder = new JLabel();
		lblBorder.setText(res.getString("lblBorder_Text"));
		lblBorder.setName("lblBorder");
		cmbBorderColor = ColorComboBox.createComboBox();
		cmbBorderColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbBorderColor.refreshForEmblem();
		cmbBorderColor.setName("cmbBorderColor");
		lblBorder.setLabelFor(cmbBorderColor);		
		
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		lblDescription.setName("lblDescription");
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(80);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		txtDescription.setName("txtDescription");
		lblDescription.setLabelFor(txtDescription);
		
		lblPlacement = new JLabel();
		lblPlacement.setText(res.getString("lblPlacement_Text"));
		lblPlacement.setName("lblPlacement");
		cmbPlacement = PlacementComboBox.createComboBox();
		cmbPlacement.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbPlacement.setName("cmbPlacement");
		lblPlacement.setLabelFor(cmbPlacement);
		
		lblAttachmentBy = new JLabel(); //Attachment by
		lblAttachmentBy.setText(res.getString("lblAttachmentBy_Text"));
		lblAttachmentBy.setName("lblAttachmentBy");
		cmbAttachmentBy = new AttachmentByComboBox();
		cmbAttachmentBy.setNotNull(true);
		cmbAttachmentBy.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbAttachmentBy.setName("cmbAttachmentBy");
		lblAttachmentBy.setLabelFor(cmbAttachmentBy);
		
		lblQtyGarment = new JLabel(); //Quantity per garment
		lblQtyGarment.setText(res.getString("lblQtyRequested_Text"));
		lblQtyGarment.setName("lblQtyGarment");
		sfQtyGarment = new JABSSpinField();
		// One to 99 emblems can be requested, and each change recomputes the total.
		sfQtyGarment.setMinMaxValues(1,99);
		sfQtyGarment.setNotNull(true);
		lblQtyGarment.setLabelFor(sfQtyGarment);
		sfQtyGarment.setName("sfQtyGarment");
	      sfQtyGarment.addChangeListener(new ChangeListener(){
	            public void stateChanged(ChangeEvent event) {
	            	
	            	calculateTotalAmount();
	            }
	      });
		
		lblIssuedQuantity = new JLabel();
		lblIssuedQuantity.setText(res.getString("lblIssuedQuantity_Text"));
		lblIssuedQuantity.setName("lblIssuedQuantity");
		txtIssuedQuantity = new JABSNumberTextField();
		txtIssuedQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtIssuedQuantity.setName("txtIssuedQuantity");
		lblIssuedQuantity.setLabelFor(txtIssuedQuantity);
		
		// Each press opens a fresh reservations dialog through actionShowReservations.
		btnShowReservations = new JABSButton();
		btnShowReservations.setText(res.getString("btnShowReservations_Text"));
		btnShowReservations.setName("btnShowReservations");
		btnShowReservations.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		btnShowReservations.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent e)
            {
            	actionShowReservations();
            }
        });

		btnBackOrder = new JABSButton();
		btnBackOrder.setText(res.getString("btnBackOrder_Text"));
		btnBackOrder.setName("btnBackOrder");
		btnBackOrder.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		btnBackOrder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
            {
            	actionBackOrder();
            }
		});
		
		lblQtyReserved = new JLabel();
		lblQtyReserved.setText(res.getString("lblQtyReserved_Text"));
		lblQtyReserved.setName("lblQtyReserved");
		txtQtyReserved = new JABSNumberTextField();
		txtQtyReserved.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtQtyReserved.setName("txtQtyReserved");
		lblQtyReserved.setLabelFor(txtQtyReserved);

		lblCancelledQuantity = new JLabel();
		lblCancelledQuantity.setText(res.getString("lblCancelledQuantity_Text"));
		lblCancelledQuantity.setName("lblCancelledQuantity");
		txtCancelledQuantity = new JABSNumberTextField();	
		txtCancelledQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCancelledQuantity.setName("txtCancelledQuantity");
		lblCancelledQuantity.setLabelFor(txtCancelledQuantity);
		
		lblOutStandingQuantity = new JLabel();
		lblOutStandingQuantity.setText(res.getString("lblOutStandingQuantity_Text"));
		lblOutStandingQuantity.setName("lblOutStandingQuantity");
		txtOutStandingQuantity = new JABSNumberTextField();
		txtOutStandingQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtOutStandingQuantity.setName("txtOutStandingQuantity");
		lblOutStandingQuantity.setLabelFor(txtOutStandingQuantity);
		
		lblQtyBackOrder = new JLabel ();
		lblQtyBackOrder.setText(res.getString("lblQtyBackOrder_Text"));
		lblQtyBackOrder.setName("lblQtyBackOrder");
		txtQtyBackOrder = new JABSNumberTextField();
		txtQtyBackOrder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtQtyBackOrder.setName("txtQtyBackOrder");
		lblQtyBackOrder.setLabelFor(txtQtyBackOrder);
		
		// The pricing components exist only in pricing mode. The layout and mapping code checks
		// the same setting before touching them.
		if (settingEmblemsOnSalesNote == 1)
		{
			lblPricing = new JABSFaddingLabel();
			lblPricing.setText(res.getString("lblPricing_Text"));
			lblPricing.setName("lblPricing");
			
			lblSalesPrice = new JLabel();
			lblSalesPrice.setText(res.getString("lblSalesPrice_Text"));
			lblSalesPrice.setName("lblSalesPrice");
			
			txtSalesPrice = new JABSRealTextField(15);
			txtSalesPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			txtSalesPrice.setNotNull(true);
			lblSalesPrice.setLabelFor(txtSalesPrice);
			txtSalesPrice.setName("txtSalesPrice");
			
			// Pressing Enter in the price field recomputes the total from the new price.
			txtSalesPrice.addActionListener(new ActionListener() 
			{                       
	            public void actionPerformed(ActionEvent e)
	            {
	            	 calculateTotalAmount();
	            }
	        });
			
			txtSalesPrice.setName("txtSalesPrice");
			
			lblCurrencyCode = new JLabel();
			lblCurrencyCode.setName("lblCurrencyCode");
			
			lblTotalAmount = new JLabel();
			lblTotalAmount.setText(res.getString("lblTotalAmount_Text"));
			lblTotalAmount.setName("lblTotalAmount");
			
			txtTotalAmount = new JABSRealTextField(15);
			txtTotalAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			txtTotalAmount.setNotNull(true);
			txtTotalAmount.setName("txtTotalAmount");
			lblTotalAmount.setLabelFor(txtTotalAmount);
		}
	}

	private void inizializeTabEmbroidery()
	{
		lblEmbroideryLettering = new JABSFaddingLabel();
		lblEmbroideryLettering.setText(res.getString("lblEmbroideryLettering"));
		lblEmbroideryLettering.setName("lblEmbroideryLettering");
		
		cbEmbroideryLettering = new JABSCheckBox();
		cbEmbroideryLettering.setText(res.getString("lblEmbroideryLettering"));
		cbEmbroideryLettering.setName("cbEmbroideryLettering");
		
		txtLetteringLine1 = new JABSStringTextField();
		txtLetteringLine1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtLetteringLine1.setName("txtLetteringLine1");
		
		lblLetteringLine2 = new JLabel();
		lblLetteringLine2.setText(res.getString("lblLetteringLine2"));
		lblLetteringLine2.setName("lblLetteringLine2");

		txtLetteringLine2 = new JABSStringTextField();
		txtLetteringLine2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtLetteringLine2.setName("txtLetteringLine2");
		
		lblLetteringLine3 = new JLabel();
		lblLetteringLine3.setText(res.getString("lblLetteringLine3"));
		lblLetteringLine3.setName("lblLetteringLine3");

		txtLetteringLine3 = new JABSStringTextField();
		txtLetteringLine3.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtLetteringLine3.setName("txtLetteringLine3");
		
		lblEmbroideryInfo = new JABSFaddingLabel();
		lblEmbroideryInfo.setText(res.getString("lblEmbroideryInfo"));
		lblEmbroideryInfo.setName("lblEmbroideryInfo");
		
		lblFilePathOriginal = new JLabel();
		lblFilePathOriginal.setText(res.getString("lblFilePathOriginal_Text"));
		lblFilePathOriginal.setName("lblFilePathOriginal");

		txtFilePathOriginal = new JABSStringTextField();
		lblFilePathOriginal.setLabelFor(txtFilePathOriginal);
		
		txtFilePathOriginal.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFilePathOriginal.setName("txtFilePathOriginal");
		
		lblFilePathProduction = new JLabel();
		lblFilePathProduction.setText(res.getString("lblFilePathProduction_Text"));
		lblFilePathProduction.setName("lblFilePathProduction");

		txtFilePathProduction = new JABSStringTextField();
		lblFilePathProduction.setLabelFor(txtFilePathProduction);
		
		txtFilePathProduction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFilePathProduction.setName("txtFilePathProduction");
		
		lblStitchCount = new JLabel();
		lblStitchCount.setText(res.getString("lblStitchCount_Text"));
		lblStitchCount.setName("lblStitchCount");
		
		// The stitch count shows whole numbers only, up to 7 characters.
		realStitchCount = new JABSRealTextField();		
		realStitchCount.setFractionDigits(0);
		realStitchCount.setNoOfChars(7);
		lblStitchCount.setLabelFor(realStitchCount);
		realStitchCount.setName("realStitchCount");
		
		lblSetupFee = new JLabel();
		lblSetupFee.setText(res.getString("lblSetupFee_Text"));		
		lblSetupFee.setName("lblSetupFee");
		
		realSetupFee = new JABSRealTextField();	
		realSetupFee.setName("realSetupFee");
		
		lblSetupFee.setLabelFor(realSetupFee);
		
		lblColorPalette = new JLabel();
		lblColorPalette.setText(res.getString("lblColorPalette_Text"));	
		lblColorPalette.setName("lblColorPalette");
		txtColorPalette = new JABSRedisplayField();
		txtColorPalette.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblColorPalette.setLabelFor(txtColorPalette);
		txtColorPalette.setName("txtColorPalette");
		
		// The color table is created in mode 3 and filled by mapObjectToScreen from the template
		// line's embroidery colors.
		embroideryColorTable = new EmbroideryColorTable(this, true);
		embroideryColorTable.setMode(3);
		embroideryColorTable.setPreferredSize(new Dimension(558, 200));
		embroideryColorTable.setName("embroideryColorTable");
		
		// Each open button is tied to its path field and receives the browser path read from the
		// application's property file.
		btnGoOriginal = new JABSOpenButton(getBrowserPath());
		btnGoOriginal.setPreferredSize(new Dimension(19, 19));
		btnGoOriginal.setTextFieldForFile(txtFilePathOriginal);
		btnGoOriginal.setName("btnGoOriginal");
		
	   	btnGoProduction = new JABSOpenButton(getBrowserPath());
	   	btnGoProduction.setPreferredSize(new Dimension(19, 19));
	   	btnGoProduction.setTextFieldForFile(txtFilePathProduction);
	   	btnGoProduction.setName("btnGoProduction");

	}

	
	private ABSGridBagPanel jbInitTabEmblemDetails(){
		// Each section heading spans 7 columns. The row counter is pre-incremented, so each
		// section starts on a new row.
		int line = 1;
		ABSGridBagPanel tabEmblemDetails = new ABSGridBagPanel();
		
		tabEmblemDetails.addComponent(lblType,line, 1);
		tabEmblemDetails.addComponent(rbEmblemType.getRBButton(1),line, 2, 1, 1);
		tabEmblemDetails.addComponent(rbEmblemType.getRBButton(2),line, 3, 1, 1);
		tabEmblemDetails.addComponent(rbEmblemType.getRBButton(3),line, 4, 2, 1);
			
		tabEmblemDetails.addComponent(lblDefinition, ++line, 1);
		tabEmblemDetails.addComponent(rbDefinition.getRBButton(DefinitionRBBtnGroup.PREDEFINED), line, 2, 1, 1);
		tabEmblemDetails.addComponent(rbDefinition.getRBButton(DefinitionRBBtnGroup.USERDEFINED), line, 3, 1, 1);
		
		tabEmblemDetails.addComponent(lblDescription, ++line, 1); 
		tabEmblemDetails.addFilledComponent(txtDescription, line, 2, 5, 1,2);
		
		tabEmblemDetails.addFilledComponent(lblProductInformation,++line, 1, 7, 1, 2);
		tabEmblemDetails.addComponent(lblProduct, ++line, 1);
		tabEmblemDetails.addFilledComponent(srfProduct, line, 2, 5, 1,2);

		tabEmblemDetails.addComponent(lblSize, ++line, 1);
		tabEmblemDetails.addComponent(cmbSizeDefinition, line, 2, 2, 1);
		tabEmblemDetails.addComponent(lblBackground, line, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbBackgroundColor, line, 5, 2, 1);

		tabEmblemDetails.addComponent(lblFabric, ++line, 1);
		tabEmblemDetails.addComponent(cmbFabric, line, 2, 2, 1);
		tabEmblemDetails.addComponent(lblText, line, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbTextColor, line, 5, 2, 1);

		tabEmblemDetails.addComponent(lblFont, ++line, 1);
		tabEmblemDetails.addComponent(cmbFont, line, 2, 2, 1);
		tabEmblemDetails.addComponent(lblBorder, line, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbBorderColor, line, 5, 2, 1);

		tabEmblemDetails.addFilledComponent(lblPlacementDetails, ++line, 1, 7, 1, 2);
		tabEmblemDetails.addComponent(lblPlacement, ++line, 1);
		tabEmblemDetails.addComponent(cmbPlacement, line, 2, 2, 1);
		tabEmblemDetails.addComponent(lblAttachmentBy, line, 4);
		tabEmblemDetails.addComponent(cmbAttachmentBy, line, 5, 2, 1);

		tabEmblemDetails.addFilledComponent(lblOrderingInformation,++line, 1,7,1,2);
		tabEmblemDetails.addComponent(lblQtyGarment, ++line, 1,1,1);
		tabEmblemDetails.addFilledComponent(sfQtyGarment, line, 2, 1, 1,2);
		tabEmblemDetails.addComponent(lblEmpty,line, 3, 1, 1);
		tabEmblemDetails.addComponent(lblIssuedQuantity, line, 4, 1, 1);
		tabEmblemDetails.addFilledComponent(txtIssuedQuantity, line, 5, 1, 1,2);
		tabEmblemDetails.addComponent(lblQtyReserved, ++line, 1,1,1);
		tabEmblemDetails.addFilledComponent(txtQtyReserved, line, 2, 1, 1,2);
		tabEmblemDetails.addComponent(btnShowReservations, line, 3, 1, 1);
		tabEmblemDetails.addComponent(lblCancelledQuantity, line, 4, 1, 1);
		tabEmblemDetails.addFilledComponent(txtCancelledQuantity, line, 5, 1, 1,2);
		tabEmblemDetails.addComponent(lblQtyBackOrder, ++line, 1,1,1);
		tabEmblemDetails.addFilledComponent(txtQtyBackOrder, line, 2, 1, 1,2);
		tabEmblemDetails.addComponent(btnBackOrder, line, 3, 1, 1);
		tabEmblemDetails.addComponent(lblOutStandingQuantity, line, 4, 1, 1);
		tabEmblemDetails.addFilledComponent(txtOutStandingQuantity, line, 5, 1, 1,2);

	      // The pricing heading and rows are appended only in pricing mode, below the quantity
	      // rows.
	      if (settingEmblemsOnSalesNote == 1)
	        {
	      		tabEmblemDetails.addFilledComponent(lblPricing,++line, 1, 7, 1, 2);
	      		tabEmblemDetails.addComponent(lblSalesPrice, ++line, 1,1,1);
	      		tabEmblemDetails.addFilledComponent(txtSalesPrice, line, 2, 1, 1,2);
	      		tabEmblemDetails.addComponent(lblCurrencyCode, line, 3);
	      		tabEmblemDetails.addComponent(lblTotalAmount, line, 4, 1, 1);
	      		tabEmblemDetails.addFilledComponent(txtTotalAmount, line, 6, 1, 1,2);
	        }
		return tabEmblemDetails;
	}
	
	private ABSGridBagPanel jbInitTabEmbroidery(){
		int lineCounter = 1;
		ABSGridBagPanel tabEmbroidery = new ABSGridBagPanel();
		
		// The lettering rows are laid out only with the lettering module. The post-increment moves
		// to the next row after the last component of each row.
		if(hasEMBROIDERY)
		{
			tabEmbroidery.addFilledComponent(lblEmbroideryLettering,lineCounter++,1,7,1,2);
			tabEmbroidery.addComponent(cbEmbroideryLettering,lineCounter,1);
			tabEmbroidery.addComponent(txtLetteringLine1,lineCounter++,2,4,1);

			tabEmbroidery.addAnchoredComponent(lblLetteringLine2,lineCounter,1, GridBagConstraints.EAST);
			tabEmbroidery.addComponent(txtLetteringLine2,lineCounter++,2,4,1);
			
			tabEmbroidery.addAnchoredComponent(lblLetteringLine3,lineCounter,1, GridBagConstraints.EAST);
			tabEmbroidery.addComponent(txtLetteringLine3,lineCounter++,2,4,1);
			
			tabEmbroidery.addFilledComponent(lblEmbroideryInfo,lineCounter++,1,7,1,2);
		}

		tabEmbroidery.addComponent(lblFilePathOriginal,lineCounter,1);
		tabEmbroidery.addComponent(txtFilePathOriginal,lineCounter,2,4,1);
		tabEmbroidery.addComponent(btnGoOriginal, lineCounter, 6);
		JLabel fillerlbl = new JLabel();
		fillerlbl.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD); //Filler for chooser buttons
		// Filler labels keep column 7 wide enough next to the open buttons.
		tabEmbroidery.addFilledComponent(fillerlbl, lineCounter++, 7);

		tabEmbroidery.addComponent(lblFilePathProduction,lineCounter,1);
		tabEmbroidery.addComponent(txtFilePathProduction,lineCounter,2,4,1);				
		tabEmbroidery.addComponent(btnGoProduction, lineCounter, 6);
		JLabel fillerlbl2 = new JLabel();
		fillerlbl2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD); //Filler for chooser buttons
		tabEmbroidery.addFilledComponent(fillerlbl2, lineCounter++, 7);
		
		tabEmbroidery.addComponent(lblStitchCount,lineCounter,1);
		tabEmbroidery.addComponent(realStitchCount,lineCounter,2);	
		
		JLabel filler = new JLabel();
		filler.setPreferredSize(ABSGridBagPanel.SHORT_FIELD); 
		tabEmbroidery.addFilledComponent(filler, lineCounter, 3);
		tabEmbroidery.addComponent(lblSetupFee,lineCounter,4);
		tabEmbroidery.addComponent(realSetupFee,lineCounter++,5);		
		
		tabEmbroidery.addComponent(lblColorPalette,lineCounter,1);
		tabEmbroidery.addComponent(txtColorPalette,lineCounter,2,4,1);
		return tabEmbroidery;
	}
	
	protected void jbInit() 
	{
		// initialize has to run first, because every component laid out below is created there.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCustomer, 1, 1);
		gridBagPanel.addComponent(txtCustomer, 1, 2, 3, 1);		
		gridBagPanel.addComponent(lblWearer, 2, 1);
		gridBagPanel.addComponent(txtWearer, 2, 2, 3, 1);
		gridBagPanel.addComponent(lblParentProduct, 3, 1);
		gridBagPanel.addComponent(txtProduct, 3, 2, 3, 1);
		
		ABSGridBagPanel tabEmblemDetails = jbInitTabEmblemDetails();
		ABSGridBagPanel tabEmbroidery = jbInitTabEmbroidery();
				
		JPanel embroideryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		embroideryPanel.add(tabEmbroidery);
		
		tabEmbroideryInfo = new JPanel(new BorderLayout());
		tabEmbroideryInfo.add(embroideryPanel, "North");
		tabEmbroideryInfo.add(embroideryColorTable);
		
		JPanel emDetailsPanel = new JPanel(new BorderLayout());
		emDetailsPanel.add(tabEmblemDetails,"North");
		
	    tabEmblemPicture = new JPanel(new BorderLayout());
	    ABSGridBagPanel panel1 = new ABSGridBagPanel();
	    JScrollPane scrollPane = new JScrollPane(lblPaintEmblemPicture);
	    scrollPane.setPreferredSize(new Dimension(500,300));
	    
	    panel1.addFilledComponent(scrollPane, 1,1,5,10, 1);
	    tabEmblemPicture.add(panel1,BorderLayout.WEST);
	    

	    tabPlacementPicture = new JPanel(new BorderLayout());
	    ABSGridBagPanel panel3 = new ABSGridBagPanel();
	    JScrollPane scrollPane2 = new JScrollPane(lblPaintPlacementPicture);
	    scrollPane2.setPreferredSize(new Dimension(500,300));
	    
	    panel3.addFilledComponent(scrollPane2, 2,1,5,10, 1);
	    tabPlacementPicture.add(panel3,BorderLayout.WEST);

		// Tabs are added in a fixed order with the details tab at index 0. mapObjectToScreen
		// relies on this when it treats index <= 0 as a missing tab; tabs it appends again go to
		// the end.
		mainPanel = new JTabbedPane();
		mainPanel.addTab(res.getString("tabEmblem_Details"), emDetailsPanel);
		mainPanel.addTab(res.getString("tabEmbroidery"),tabEmbroideryInfo);
		mainPanel.addTab(res.getString("tabEmblem_Picture"), tabEmblemPicture);
		mainPanel.addTab(res.getString("tabPlacement_Picture"), tabPlacementPicture);
		
		//Set the main panel
		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(gridBagPanel, BorderLayout.WEST);
		add(northPanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
	}
	
	public class AttachmentByComboBox extends JABSOneColumnComboBox
	{
		ABSResourceBundle res;
		
		public AttachmentByComboBox()
	    {
	    	 super();
	    }

		public AttachmentByComboBox(DefaultComboBoxModel defTableModel)
		{
			super(defTableModel);
		}

       /**
        * Any index outside -1 to size - 1 falls back to 0; with 5 entries, for example, 7 selects
        * entry 0, while -1 still clears the selection.
        */
       public void setSelectedIndex(int anIndex)
      {
            if (anIndex >= -1 && anIndex < dataModel.getSize())
                  super.setSelectedIndex(anIndex);
            else
                  super.setSelectedIndex(0);                
      }
		
		/**
		 * Builds five entries whose values equal their positions, with texts from the work-order
		 * bundle.
		 */
		protected void refresh()
		{
			res = ABSResourceBundle.getBundle("WorkOrder_Res"); 			
			String settingValue = "";
			int numberOfElements = 5;

			DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
			//Returned VALUES and their corresponding TEXTS
			elements = new Object[numberOfElements];
			elementsText = new String[numberOfElements];
			
			elements[0] = 0;
			elementsText[0] = res.getString("Unknown");
			cmbModel.addElement(elementsText[0]);
			
			elements[1] = 1;
			elementsText[1] = res.getString("Local_stockroom");
			cmbModel.addElement(elementsText[1]);
            			
			elements[2] = 2;
			elementsText[2] = res.getString("Central_stockroom");
			cmbModel.addElement(elementsText[2]);
			
			elements[3] = 3;
			elementsText[3] = res.getString("Supplier");
			cmbModel.addElement(elementsText[3]);			
			
			elements[4] = 4;
			elementsText[4] = res.getString("Stocked");
			cmbModel.addElement(elementsText[4]);			
			
			setModel(cmbModel);
		}
	}
	
	protected class EmblemTypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		EmblemTypeRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = JWorkOrderLineEmblem.this.res.getString("Company");
			optionValues[1] = 2;
			optionText[1] = JWorkOrderLineEmblem.this.res.getString("Name");
			optionValues[2] = 3;
			optionText[2] = JWorkOrderLineEmblem.this.res.getString("Other_Not_Defined");
		}
	}

	/**
	 * PREDEFINED and USERDEFINED are the group values that mapObjectToScreen and the definition
	 * listener compare against.
	 */
	protected class DefinitionRBBtnGroup extends ABSRBBtnGroupModel
	{
		final static int PREDEFINED = 1;	
		final static int USERDEFINED = 2;

		DefinitionRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = PREDEFINED;
			optionText[0] = JWorkOrderLineEmblem.this.res.getString("Predefined_Product");
			optionValues[1] = USERDEFINED;
			optionText[1] = JWorkOrderLineEmblem.this.res.getString("User_Defined");
		}
	}
	
	private class DefinitionListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt) 
		{
			// PREDEFINED lets the user search only at access level 0. USERDEFINED locks the field,
			// clears the product, and lets actionProductSelected reset the size list with no
			// selection.
			if (evt.getSource() == rbDefinition) 
			{
				if (srfProduct != null)
				{
					switch (rbDefinition.getSelectedValue())
					{
						case DefinitionRBBtnGroup.PREDEFINED :
							srfProduct.setEnabled(getAccessLevel() == 0);
							break;
						case DefinitionRBBtnGroup.USERDEFINED :
							srfProduct.setEnabled(false);
							srfProduct.setPersistentObject(null);
							actionProductSelected();
							break;
					}
				}
			}
		}
	}
	
	private String getBrowserPath()
	{
  	  	// If the property file cannot be read, the error is ignored and the BrowserPath lookup
  	  	// runs on the empty properties.
  	  	ABSProperties prop = new ABSProperties();
		try
		{
			MainFrame.getInstance();
			prop.load(MainFrame.getPropertyFileName());
		}
		catch (IOException e)
		{
			//do nothing 
		}
		
		String browserPath = prop.getProperty("BrowserPath");

		return browserPath;
	}

	/*Sales information*/
	private void calculateDefaultSalesPrice ()
	{
		// The price starts at 0.0 and is looked up only when a product and a size are both
		// selected.
		txtSalesPrice.setValue(0.0);
		GenericPrice price = null;
		
		if (srfProduct.getPersistentObject()!=null && cmbSizeDefinition.getSelectedItem()!=null) 
		{
			
			// The price is searched for this customer, product and size with type 4 and today's
			// date. A lookup error is reported and handled as no price found.
			ProductListPerCustomer plpc = new ProductListPerCustomer();
			plpc.setCustomer(customer);			
			plpc.setProduct((Product)srfProduct.getPersistentObject());
			plpc.setSizeDefinition((SizeDefinition)cmbSizeDefinition.getSelectedItem());
	
			try
			{
				price = ProxyAppServer.getInstance().getContractMgr().findPrice(4,plpc,ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
				
			if (price != null)
			{
				// A found price is rounded to the currency decimals when the currency is known;
				// for example, 9.999 becomes 10.00 with 2 decimals.
				txtSalesPrice.setValue(currency != null ? ABSUtil.round(price.getPrice(), currency.getDecimals()) : price.getPrice());
				calculateTotalAmount();
			}
			else
			{
				// The missing-price message appears only while the size combo is enabled; price
				// and total are zeroed either way.
				if (cmbSizeDefinition.isEnabled())
					JOptionPane.showMessageDialog(this, res.getString("msgNoSalesPriceFound"));
				txtSalesPrice.setValue(0.0);
				txtTotalAmount.setValue(0.0);
			}
			
			// Whether the price stays editable after a default is filled in depends on the
			// allow-price-change setting.
			if (settingAllowPriceChange)
				txtSalesPrice.setEnabled(true);
			else
				txtSalesPrice.setEnabled(false);
	        
		}
		
	}


	protected void calculateTotalAmount()
	{
		double totalAmount = 0d;
		if(settingEmblemsOnSalesNote == 1)
		{
			// Total is price × quantity, for example 7.25 × 3 = 21.75. It is written only when the
			// currency is known, so without it the field keeps its old value.
			totalAmount = txtSalesPrice.getValue()* sfQtyGarment.getIntValue();
			if(currency != null)
				txtTotalAmount.setValue(ABSUtil.round(totalAmount, currency.getDecimals()));
		}
	}

	protected void actionShowReservations()
	{
		// Any earlier reservations dialog is closed first, so the form keeps one such dialog at a
		// time.
		if (dialogWorkOrderEmblemReservation != null)
			dialogWorkOrderEmblemReservation.actionClose();
		
		dialogWorkOrderEmblemReservation = new WOLineEmblemReservationsDialog(getParentFrame(), this, (WorkOrderLineEmblem) getCurrentObject());
		dialogWorkOrderEmblemReservation.setVisible(true);
	} 

	
	protected void actionBackOrder()
	{
        // The work order is resolved from whichever parent form type is present.
        JABSPresentationObject presObj = ((JDataEntryDialog)getParentDataEntryForm()).getTablePanel().getParentPresentationObject();
        if (presObj instanceof JWorkOrderLineSales)
        	wo = (WorkOrder) ((JWorkOrderLineSales)getParentPresObj()).getParentObject();
        else if (presObj instanceof JWorkOrderLine)
        	wo = (WorkOrder) ((JWorkOrderLine)getParentPresObj()).getParentObject();
		// The previous back-order dialog is destroyed before a new one is built.
		if (backOrderWOLEDialog != null)
		{
			backOrderWOLEDialog.actionDestroy();
			backOrderWOLEDialog = null;
		} 
		try
        {
        	int accessLevel = getAccessLevel();
			// The dialog gets access level 1 unless the work order's status code is "10" and its
			// processing stockroom is managed by the current business unit.
			if (!wo.getStatus().getCode().equals("10") || 
					wo.getProcessingStockRoom().getManagedByBU().getID() != ABSSettings.getCurrentBusinessUnit().getID())
				accessLevel = 1;
			backOrderWOLEDialog = new BackOrderWOLEDialog(accessLevel);
        }
        catch (Exception e)
        {
	        // If the dialog cannot be built, the error is shown and nothing opens.
	        ExceptionHandler.handle(e);
	        return;
        }
		backOrderWOLEDialog.setVisible(true);
	}

	/**
	 * Besides the base cleanup, this destroys both dialogs and the color table, then detaches the
	 * checkbox listener and the first property change listener of the definition group.
	 */
	public void actionDestroy()
	{
		super.actionDestroy();
		if (backOrderWOLEDialog != null)
		{
			backOrderWOLEDialog.actionDestroy();
			backOrderWOLEDialog = null;
		}
		if (embroideryColorTable != null)
		{
			embroideryColorTable.actionDestroy();
			embroideryColorTable = null;
		}
		
		if (dialogWorkOrderEmblemReservation != null)
		{
			dialogWorkOrderEmblemReservation.actionDestroy();
			dialogWorkOrderEmblemReservation = null;
		}
		
		cbEmbroideryLettering.removeItemListener(itemListener);
		
		rbDefinition.removePropertyChangeListener(rbDefinition.getPropertyChangeListeners()[0]);
	}
	
	private class BackOrderWOLEDialog extends JDataEntryDialog
	{
		private static final long serialVersionUID = 1L;

		public BackOrderWOLEDialog(int accessLevel)
		throws Exception
        {
	        // Record navigation is hidden and saving starts disabled. The dialog shows only the
	        // back-order screen for this form's work order.
	        super(accessLevel, null, false, false);
	        setTitleForm(JWorkOrderLineEmblem.this.res.getString("titleBackOrderWOLE"));
	        setSize(800, 850);
	        titleLabel.setText(JWorkOrderLineEmblem.this.res.getString("titleBackOrderWOLE"));
	        btnFirst.setVisible(false);
	        btnNext.setVisible(false);
	        btnPrevious.setVisible(false);
	        btnLast.setVisible(false);
	        btnSave.setEnabled(false);
        }

		protected JABSPresentationObject createPresentationObject()
        {
	        JBackOrderWOLE p = new JBackOrderWOLE(JWorkOrderLineEmblem.this.getParentFrame(), JWorkOrderLineEmblem.this, wo);	        
			return p;
        }
		
		/**
		 * Closing only hides the dialog. actionBackOrder and actionDestroy dispose of it.
		 */
		public synchronized boolean actionClose()
		{
			setVisible(false);
			return false;//Asks the caller not to perform any extra actions
		}
		
        public boolean actionSave()
        {
			// Hides the dialog only after a successful save.
			if (saveCurrentRecord())
			{
				setVisible(false);
				
				return true; //asks the caller to perform the necessary actions
			}
			else
				return false;	
        }
        
		public boolean saveCurrentRecord() 
		{
			try
			{
			    // The screen is validated here before store runs. A failed validation or save
			    // returns false, and a save error is shown in a dialog.
			    JBackOrderWOLE backOrderScreen = (JBackOrderWOLE) getPresentationObject();
			    // We are responsible to call validateObject
			    boolean result = backOrderScreen.validateObject();
	            if (!result)
	            	return false;

				absPresentationObject.store();
			    
				return true;
			}
			catch (Exception e)
			{
				ExceptionHandler.handleWithDialog(e, JWorkOrderLineEmblem.this.res.getString("msgCannot_save_changes_1"));
				return false;
			}
		}
	}
	
    protected boolean validateObject()
    {
    	if (isLetteringLine1Mandatory && (txtLetteringLine1 != null) && (txtLetteringLine1.isEnabled()) &&
    			(((txtLetteringLine1.getText() == null) || (txtLetteringLine1.getText().length() == 0))))
		{
			JOptionPane.showMessageDialog(this, res.getString("msgLetteringLine1Mandatory"));
			return false;
		}
        // In mode 2 with the purchasing module, a saved emblem (ID > 0) whose requested quantity
        // differs from the loaded one is checked with the server. Level 1 or 3 rejects any change,
        // and level 2 rejects only an increase; for example, with level 2, changing from 10 to 12
        // fails and from 10 to 8 passes.
        if (hasADVANCEDPURCHASING && getMode() == 2)
        {
        	WorkOrderLineEmblem line = (WorkOrderLineEmblem) getCurrentObject();
        	if (line.getID() > 0 && line.getQtyRequested() != prevQuantity)
        	{
	        	/*
	        	 * Quantity change isn't allowed if this line is linked to an insert requisition
	        	 * Quantity increase isn't allowed when this line is linked to an order with status approved
	        	 * Quantity change isn't allowed when an order is linked to an order with status Waiting for approval
	        	 */
	        	try
                {
	                int result = ProxyAppServer.getInstance().getGarmentMgr().getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(line);
	                if (result == 1)
	                {
	                	JOptionPane.showMessageDialog(this, res.getString("msgWOLE_linked_requisition_not_change"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	                	return false;
	                }
	                if (result == 2 && (line.getQtyRequested() > prevQuantity))
	                {
	                	JOptionPane.showMessageDialog(this, res.getString("msgWOLE_linked_PO_Approved_not_increase"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	                	return false;
	                }
	                if (result == 3)
	                {
	                	JOptionPane.showMessageDialog(this, res.getString("msgWOLE_linked_PO_Waiting_For_Approval_not_change"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	                	return false;
	                }
                }
                catch (Exception e)
                {
	                // If the server check fails, the error is reported and validation goes on to
	                // the base class checks.
	                ExceptionHandler.handle(e);
                }
        	}
        }
		return super.validateObject();
    }

    public void setEnabled(boolean enabled)
    {
    	super.setEnabled(enabled);
		// Stitch count and setup fee stay read-only whatever enabled state the form receives.
		realStitchCount.setEnabled(false);
		realSetupFee.setEnabled(false);				
    }

	/**
	 * Runs when the checkbox changes. Checking it fills the lines from the wearer (when known) for emblem type
	 * 2, from the template line for other types, or from the emblem itself when there is no
	 * template line. Unchecking it disables and clears the lines.
	 */
	private void enableOrDisableLetteringLines()
	{
        // The lettering lines are editable only outside mode 3 and at access level 0.
        if (cbEmbroideryLettering.isSelected())
        {
			txtLetteringLine1.setEnabled((getMode() != 3 && getAccessLevel() == 0));
			txtLetteringLine2.setEnabled((getMode() != 3 && getAccessLevel() == 0));
			txtLetteringLine3.setEnabled((getMode() != 3 && getAccessLevel() == 0));
			// When a template line is present, type 2 emblems take their text from the wearer if
			// one is known, and other emblems take it from the template line.
			if (emblemToMap != null && emblemToMap.getEmblemTemplateLine() != null)
			{
				if (emblemToMap.getEmblemTemplateLine().getEmblemType() == 2 && wearerEmployment != null)
				{
					txtLetteringLine1.setText(wearerEmployment.getEmbroideryLetteringLine1());
					txtLetteringLine2.setText(wearerEmployment.getEmbroideryLetteringLine2());
					txtLetteringLine3.setText(wearerEmployment.getEmbroideryLetteringLine3());
				}
				else
				{
					txtLetteringLine1.setText(emblemToMap.getEmblemTemplateLine().getEmbroideryLetteringLine1());
					txtLetteringLine2.setText(emblemToMap.getEmblemTemplateLine().getEmbroideryLetteringLine2());
					txtLetteringLine3.setText(emblemToMap.getEmblemTemplateLine().getEmbroideryLetteringLine3());
				}
			}
			else
			{
				// Without a template line, the lines get back the text stored on the emblem.
				txtLetteringLine1.setText(emblemToMap.getEmbroideryLetteringLine1());
				txtLetteringLine2.setText(emblemToMap.getEmbroideryLetteringLine2());
				txtLetteringLine3.setText(emblemToMap.getEmbroideryLetteringLine3());
			}
        }
        else
        {
			// Clearing the checkbox empties the lines, so mapScreenToObject then saves null
			// lettering.
			txtLetteringLine1.setEnabled(false);
			txtLetteringLine1.setText(null);
			txtLetteringLine2.setEnabled(false);
			txtLetteringLine2.setText(null);
			txtLetteringLine3.setEnabled(false);
			txtLetteringLine3.setText(null);
        }
	}
}
