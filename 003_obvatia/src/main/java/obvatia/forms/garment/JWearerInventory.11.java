package obvatia.forms.garment;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class designs the Wearer Wardrobe (Active Garment) Item details Form. 
 */  
public class JWearerInventory extends JABSPresentationObject {
	private transient ABSResourceBundle res;

	// Grouping Control Label & Fields
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private ModificationComboBox[] cmbModification;
    
    private JABSSpinField spMaxInventory;
    private JABSSpinField spChangesPerWeek;
    private JABSSpinField spMaxFreeCharge;
    private JABSPriceField txtPrice;
    
    private JABSDateField dfDateActive;
    private JABSDateField dfDateInactive;
    
    private int putInUse = 0;
    private int changesPerWeek = 0;
    
	private long prevProductID = -1l;
    WearerInventory wearerinventory;
    
    private JLabel lblInvoiceCategory;
    private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
    private JABSSpinField sfCredit;
    
    JTabbedPane tabbedPanel;
    JPanel phaseInProductPanel;
    private JLabel lblPiPProduct;
    JABSRedisplayField txtPiPProduct;
    private JLabel lblPiPSize;
    JABSRedisplayField txtPiPSize;
    private JLabel lblPiPEmblemTemplate;
    JABSRedisplayField txtPiPEmblemTemplate;
    private JLabel lblPiPStartDate;
    JABSDateField txtPiPStartDate;

    int dispenseCredit;
	ProductListPerCustomer plpc;

    private boolean recalculateMaxInventory = true;
    private long curProdIDForSizeRefresh  =-1;
    private boolean setICChanged = false;
    
    @LicenseModuleAvailable(moduleCode = "CONTRACTPO")
	private boolean hasContractPo;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
    
	private int settingWearerInventoryPhasedOut;
	
	@LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENT")
	private boolean hasContractManagement;
	
	private boolean openFromContract;
	
	@LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
	private boolean hasMerchandiseBuyoutCharge;
	
	/**
	 * Title match ignores case; returns false when there are no tabs.
	 */
	protected boolean existsTabTitle(String title){
		for(int i = 0; i < tabbedPanel.getTabCount(); i++){
			if(tabbedPanel.getTitleAt(i).equalsIgnoreCase(title)){
				return(true);
			}
		}
		return(false);
	}
	
	/**
	 * Returns -1 when no tab has the title, ignoring case.
	 */
	protected int getTabNoForTitle(String title){
		for(int i = 0; i < tabbedPanel.getTabCount(); i++){
			if(tabbedPanel.getTitleAt(i).equalsIgnoreCase(title)){
				return(i);
			}
		}
		return(-1);
	}
	
	
	/**
	 * The grid sits at WEST inside NORTH so the fields keep their preferred size and do not
	 * stretch to fill the tab.
	 */
	private void initializePhaseInProductTab(){
		ABSGridBagPanel gridPhaseIn = new ABSGridBagPanel();
        gridPhaseIn.addComponent(lblPiPProduct, 1, 1);
        gridPhaseIn.addComponent(txtPiPProduct, 1, 2);
        gridPhaseIn.addComponent(lblPiPSize, 2, 1);
        gridPhaseIn.addComponent(txtPiPSize, 2, 2);
        gridPhaseIn.addComponent(lblPiPEmblemTemplate, 3, 1);
        gridPhaseIn.addComponent(txtPiPEmblemTemplate, 3, 2);
        gridPhaseIn.addComponent(lblPiPStartDate, 4, 1);
        gridPhaseIn.addComponent(txtPiPStartDate, 4, 2);
        JPanel phaseInProductPanelInner = new JPanel(new BorderLayout());
        phaseInProductPanelInner.add(gridPhaseIn, BorderLayout.WEST);
		phaseInProductPanel = new JPanel(new BorderLayout());
		phaseInProductPanel.add(phaseInProductPanelInner, BorderLayout.NORTH);
	}
	
    private void displayAndRefreshWearerInvoiceCateg(WearerInvoiceCategory curWearerInvoiceCategory, long productID) {
    	// Cleared first so every return path leaves it false unless the new-record branch below
    	// sets it.
    	setICChanged = false;
    	if (cmbInvoiceCategory != null && getCustomer() != null) {
			cmbInvoiceCategory.refresh(getCustomer().getID(), -1);
			// The first refresh passes -1 as product to learn whether the customer has any invoice
			// categories at all. Only if the customer has some is the list narrowed to the
			// product, and the field is mandatory only when that narrowed list is non-empty.
			if (((ABSPOTableModel) cmbInvoiceCategory.getModel()).getDataArray().size() == 0) {
				lblInvoiceCategory.setVisible(false);
				cmbInvoiceCategory.setVisible(false);
				cmbInvoiceCategory.setNotNull(false);
			} else {
				cmbInvoiceCategory.refresh(getCustomer().getID(), productID);
				boolean existsWInvCategForProduct =((ABSPOTableModel) cmbInvoiceCategory.getModel()).getDataArray().size() != 0;
				lblInvoiceCategory.setVisible(existsWInvCategForProduct);
				cmbInvoiceCategory.setVisible(existsWInvCategForProduct);
				cmbInvoiceCategory.setNotNull(existsWInvCategForProduct);
				if (curWearerInvoiceCategory != null){
					// The passed value serves only as a non-null flag; the category actually shown
					// always comes from wearerinventory, which must be set whenever a non-null
					// category is passed.
					curWearerInvoiceCategory = wearerinventory.getWearerInvoiceCategory();
					try{
						if (ProxyAppServer.getInstance().getGarmentMgr().existsWearerInvoiceCategory(getCustomer().getID(),
																		 productID, 
																		 curWearerInvoiceCategory.getCode())){
							cmbInvoiceCategory.setSelectedItem(curWearerInvoiceCategory);
						}
						else
							cmbInvoiceCategory.refreshExtraObjectAndSelect(curWearerInvoiceCategory);
					}
					catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}
				else if (existsWInvCategForProduct){
					// With no stored category but some available, the form is marked changed and
					// focus moves to the combo so the user has to pick one before saving.
					setICChanged = true;
					setSomethingChanged(true);
					cmbInvoiceCategory.requestFocus();
				}
			}
    	}
	}
    
    private void displayPhaseOutWearerInventory(PhaseOutWearerInventory powi){
    	// Without a phase-in record all four fields are cleared, so no data from a previous record
    	// remains.
    	if (powi == null || powi.getPhaseInWearerInventory() == null){
    		txtPiPProduct.clearField();
    		txtPiPSize.clearField();
    		txtPiPEmblemTemplate.clearField();
    		txtPiPStartDate.clearField();
    		return;
    	}
    	if (powi.getPhaseInWearerInventory().getProduct() != null)
        	txtPiPProduct.setText(powi.getPhaseInWearerInventory().getProduct().getCode(),
							powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null ? 
							powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null);
    	if (powi.getPhaseInWearerInventory().getSizeDefinition() != null)
	    	txtPiPSize.setText(powi.getPhaseInWearerInventory().getSizeDefinition().getCode(),
								powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null ?
					 			powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null);
    	if (powi.getPhaseInWearerInventory().getEmblemTemplate() != null)
        	txtPiPEmblemTemplate.setText(powi.getPhaseInWearerInventory().getEmblemTemplate().getCode(),
								powi.getPhaseInWearerInventory().getEmblemTemplate().getDescription());
	    // The start date comes from wearerinventory, not from powi, and is set even when some
	    // phase-in parts are null.
	    txtPiPStartDate.setDate(wearerinventory.getStartDateProductConversion());
    }
    	
	private void actionModificationChanged(int i){
		// check if Description is inactive (warning only)
		Modification m = (Modification) cmbModification[i].getSelectedItem();
		// Inactive or moved modifications are only highlighted orange; selection is not blocked.
		boolean inactive = (m != null && (!m.isActive() || m.isMovedFromGroup()));
		cmbModification[i].getEditor().getEditorComponent().setBackground(
				inactive ? Color.ORANGE : cmbProduct.getBackground());
		cmbModification[i].setNeedsColoring(inactive);
		cmbModification[i].backgroundColorForTextEditor();
		cmbModification[i].setColoredStandard();
	}
	
	
	private void actionSpecificPurchaseOrder() {
		
		// fullAccess means mode is not 3 and access level is 0. Unchecking clears the order and
		// its line so no hidden link is kept.
		boolean fullAccess = (getMode() != 3) && getAccessLevel() == 0;
		boolean selected = cbSpecificPurchaseOrderNumber.isSelected();
		
		if (!selected) {
			cmbPurchaseOrderNumber.clearField();
			cmbPurchaseOrderLine.clearField();
		}
		
		cmbPurchaseOrderNumber.setEnabled(fullAccess && selected);
		if (selected && cmbPurchaseOrderNumber.getModel().getSize() == 1)
			cmbPurchaseOrderNumber.setSelectedIndex(0);
	}

	private void actionSpecificPurchaseOrderShowMessage(){
		boolean fullAccess = (getMode() != 3) && getAccessLevel() == 0;
		// Warns only when a specific order is requested, the user can edit and no active order
		// exists.
		if(cbSpecificPurchaseOrderNumber.isSelected() && fullAccess && cmbPurchaseOrderNumber.getModel().getSize() == 0){
			JOptionPane.showMessageDialog(this, res.getString("msgNoActivePO"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void refreshPurchaseOrders() {
		
		if (!hasContractPo)
			return;
		
		// Each missing selection is sent to the server as -1.
		long productId = (Product) cmbProduct.getSelectedItem() == null ?
				-1 :
				((Product) cmbProduct.getSelectedItem()).getID();
		long sizeDefinitionId = (SizeDefinition) cmbSizeDefinition.getSelectedItem() == null ?
				-1 :
				((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID();
		long finishingMethodId = (FinishingMethod) cmbFinishingMethod.getSelectedItem() == null ?
				-1 :
				((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID();
		
		cmbPurchaseOrderNumber.refresh(getCustomer().getID(), productId, dfDateActive.getSQLDate(), dfDateInactive.getSQLDate(), -1, 
				sizeDefinitionId, finishingMethodId);
		
		// automatically select Purchase order when there is only one PO existing for this customer product
		if (getMode() == 1) {
			if (cmbPurchaseOrderNumber.getModel().getSize() == 1) {
				cbSpecificPurchaseOrderNumber.setSelected(true); 
				cbSpecificPurchaseOrderNumber.setEnabled(false);
				actionSpecificPurchaseOrder();
				// Disabled after actionSpecificPurchaseOrder, which would otherwise have enabled
				// it again.
				cmbPurchaseOrderNumber.setEnabled(false);
			} else {
				cbSpecificPurchaseOrderNumber.setSelected(false); 
				cbSpecificPurchaseOrderNumber.setEnabled(true);
				actionSpecificPurchaseOrder();
			}
			
		}
		
	}
	
	private void actionPurchaseOrderNumber() {
		
		if (!hasContractPo)
			return;
		
		boolean fullAccess = (getMode() != 3) && getAccessLevel() == 0;
		
		ContractPurchaseOrder contractPurchaseOrder = (ContractPurchaseOrder) cmbPurchaseOrderNumber.getSelectedItem();
		if (contractPurchaseOrder != null) {
			// Lines are loaded only when product, size and finishing method are all chosen;
			// otherwise the previous line list stays.
			if ((Product) cmbProduct.getSelectedItem() != null &&
					(SizeDefinition) cmbSizeDefinition.getSelectedItem() != null &&
					(FinishingMethod) cmbFinishingMethod.getSelectedItem() != null) {
				cmbPurchaseOrderLine.refresh(contractPurchaseOrder.getID(),
										 	((Product) cmbProduct.getSelectedItem()).getID(),
										 	((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
										 	((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID());										 	
			}
		} else
			cmbPurchaseOrderLine.clearField();
		// The line combo is editable only with full access, a chosen order and at least one line.
		cmbPurchaseOrderLine.setEnabled(fullAccess &&
				contractPurchaseOrder != null &&
				cmbPurchaseOrderLine.getModel().getSize() > 0);
		
		// automatically select Purchase order Line when there is only one POL existing for this customer PO combination
		if (contractPurchaseOrder != null && cmbPurchaseOrderLine.getModel().getSize() == 1)
			cmbPurchaseOrderLine.setSelectedIndex(0);
	}
	
	/**
	 * Asks about a product conversion only when the selected product differs from prevProductID,
	 * or when prevProductID is -1, so reselecting the same product does not repeat the server call
	 * or dialog. Type 1 shows the phase-out message and type 2 the phase-in question; any other
	 * type, or a null result, passes silently.
	 */
	private void checkProductConversion() throws ServerArchipelException {
		if (cmbProduct.getSelectedItem() != null &&
				(((Product)cmbProduct.getSelectedItem()).getID() != prevProductID || prevProductID == -1)){
			long custID = getCustomer().getID();
			long prodID = ((Product) cmbProduct.getSelectedItem()).getID();
			DTOProductConversion dtopc = ProxyAppServer.getInstance().getProductMgr().getProductConversionDTO(custID, prodID, false, -1);
			if (dtopc != null && dtopc.getType() == (byte)1){
				String msgProductIsPhasedOut = 	 res.getString("msgWarnProdConvPhaseOut1") + " "
												+ dtopc.getCode() + " | "
												+ (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "") + " "
												+ res.getString("msgWarnProdConvPhaseOut2") + " "
												+ dtopc.getStartDate();
				// With the setting at 0 the phase-out is blocking: the size and finishing lists
				// are emptied and both remembered product IDs are reset to -1, so picking the same
				// product again repeats the check. Any other value only asks for confirmation.
				if (settingWearerInventoryPhasedOut == 0){
					JOptionPane.showMessageDialog(null, msgProductIsPhasedOut, res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
					prevProductID = -1;
					curProdIDForSizeRefresh = -1;
					cmbSizeDefinition.removeAllItems();
					cmbFinishingMethod.removeAllItems();
					return;
				}
				else{
					int optSel = JOptionPane.showConfirmDialog(null, 
							msgProductIsPhasedOut + res.getString("msgDoYouWantToContinue"));
					// Declining returns without touching prevProductID or the size and finishing
					// lists, so the phased-out product stays selected.
					if (optSel != JOptionPane.YES_OPTION)
						return;
				}
			}
			else if (dtopc != null && dtopc.getType() == (byte)2){
				int optSel = JOptionPane.showConfirmDialog(null, 
							   res.getString("msgWarnProdConvPhaseIn1") + " "
												+ dtopc.getCode() + " | "
												+ (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "") + " "
												+ res.getString("msgWarnProdConvPhaseIn2") + " "
												+ dtopc.getStartDate() + " "
												+ res.getString("msgWarnProdConvPhaseIn3"),
							   res.getString("Warning"),
							   JOptionPane.YES_NO_OPTION);
				// Declining a phase-in remembers the product in prevProductID, so the question is
				// not asked again for it, but empties the size and finishing lists and resets
				// curProdIDForSizeRefresh to force a fresh size load.
				if (optSel != JOptionPane.YES_OPTION){
					prevProductID = prodID;
					curProdIDForSizeRefresh = -1;
					cmbSizeDefinition.removeAllItems();
					cmbFinishingMethod.removeAllItems();
					return;
				}
			}
		}
	}
	
	private void quantityControl() {
		
		if (openFromContract) {
			return;
		}
		
		// Runs only when mode is not 3, access level is not 1 and a customer is loaded, and only
		// once product, size and finishing method are all selected; otherwise field states are
		// left as they are.
		if (getMode() != 3 && getAccessLevel() != 1 && getCustomer() != null) {
			Product product = (Product) cmbProduct.getSelectedItem();
			SizeDefinition sizeDefinition = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			FinishingMethod finishingMethod = (FinishingMethod) cmbFinishingMethod.getSelectedItem();

			if (product != null && sizeDefinition != null && finishingMethod != null) {
				boolean wearerQtyControl = false;
				try {
					wearerQtyControl = ProxyAppServer.getInstance().getContractMgr().getQtyControl(
							getCustomer().getID(), product.getID(), sizeDefinition.getID(), 
							finishingMethod.getID(), 0);
				} catch (ServerArchipelException e) {
					// A server failure is treated as no quantity control, so the fields fall back
					// to their normal enable rules instead of being locked.
					ExceptionHandler.handleWithLogOnly(e, "wearerQtyControl = false due to server errors");
					wearerQtyControl = false;
				}
				

				// quantity-controlled products get their fields locked
				if (wearerQtyControl) {
					disableQtyControlFields();
				} else {
					enableQtyControlFields();
				}
			}
		}
	}
	
	private void enableQtyControlFields() {
		txtPrice.setEnabled(canEnableTxtPrice());
		spChangesPerWeek.setEnabled(canEnableSpChangesPerWeek());
		spMaxInventory.setEnabled(canEnableField());
		spMaxFreeCharge.setEnabled(canEnableField());
	}	
	
	private void disableQtyControlFields() {
		txtPrice.setEnabled(false);
		spChangesPerWeek.setEnabled(false);
		spMaxInventory.setEnabled(false);
		spMaxFreeCharge.setEnabled(false);

		// Values are cleared only in mode 1 and only when the product was not supplied by the
		// wizard; wizard-supplied defaults are kept though the fields are locked.
		if (getMode() == 1 && !isProductFromWizard()) {
			txtPrice.clearField();
			spChangesPerWeek.clearField();
			spMaxInventory.clearField();
			spMaxFreeCharge.clearField();
		}
	}	
	
	
	private void mapDefaultStandardDeliveryAttributes() {
		spMaxInventory.setIntValue(putInUse);
		// Set right after writing the wizard quantity so later product or size changes do not
		// recompute and overwrite it.
		recalculateMaxInventory = false;
		spChangesPerWeek.setIntValue(changesPerWeek);
		sfCredit.setIntValue(dispenseCredit);
		displayPriceForWizard();
		displayFMForWizard();
		displaySeasonForWizard();
		// Quantity control runs last so it can lock and, where it applies, clear the defaults just
		// written.
		if (hasContractManagement) 
			quantityControl();
	}
	
	private boolean checkMBYO() {
		
		boolean customerUsesMBYO = false;
		
		// Only checked when the module is licensed, the customer product list is loaded and its
		// return-to-stock value is 4; a server error is reported and the result stays false.
		if (hasMerchandiseBuyoutCharge && plpc != null && plpc.getAllowReturnToStock() == 4) {
			try {
				customerUsesMBYO = ProxyAppServer.getInstance().getCustomerMgr().isCustomerUsingMerchandiseBuyoutCharge(plpc.getCustomerID());
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
		}
		
		return customerUsesMBYO;
	}
	
}
