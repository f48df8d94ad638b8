/*
 * Runs the product data-entry form around a JProduct panel. Enter, focus loss or return on the
 * product selector loads the chosen product, or starts a new one when nothing valid is chosen. The
 * constructor makes two server checks that restrict the form: on the BNL database the add, delete
 * and duplicate buttons are disabled, and with the ERPINTEGRATION module the add button can be
 * hidden and the product key fields locked in mode 2. Save, modify, cancel and Enter handling each
 * reapply these restrictions after changing modes.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ProductForm extends JDataEntryPanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
	JProduct jProduct;
	private boolean isProduct;
	private boolean isCustomerBNL = false;
	private boolean hasErpProductInt;
	private int productIntegration;
	
	
	public ProductForm(Frame f) {
		this(0, f);
	}
	
	public boolean isProduct(){
		return isProduct;
	}
	
	public ProductForm(int accessType, Frame f) {
		super(accessType, f, "", 15);
		try {
			// The database code is matched against the BNL customer code ignoring case; any
			// failure counts as not BNL.
			isCustomerBNL =CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}catch(Exception ex) {
			isCustomerBNL = false;
		}
		
			hasErpProductInt = false;
		try {
			hasErpProductInt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ERPINTEGRATION");
		}catch(Exception ex) {
			hasErpProductInt =false;
		}
			
		productIntegration = -1;
		// -1 marks a setting that could not be read; only the value 1 hides the add button.
		try {productIntegration = ProxyAppServer.getInstance().getIntegerSettingValue("ERPPRODUCTINTEGRATION");} catch(Exception ex) {productIntegration = -1;}
		
		if(isCustomerBNL) {
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
			btnDuplicate.setEnabled(false);
		}
		// For a product with ORS, a frame narrower than 900 pixels is widened by 100 and keeps its
		// height, e.g. 850 becomes 950.
		if(jProduct.isHasORS()&&f.getSize().getWidth()<900){
			f.setSize((int)f.getSize().getWidth()+100,(int)f.getSize().getHeight());			
		}
		
		
		disableFieldsForERPModule();
	}
	
	public void firstModifiableFieldGetFocus() {
		jProduct.srfProduct.grabFocus();
	}

	
	public PersistentObject getParentObject() {
			return null;
	}
	
	public void firstKeyFieldGetFocus() {
		if (jProduct != null && jProduct.srfProduct != null) {
			jProduct.srfProduct.grabFocus();
		}
	}
	
	/**
	 * Does nothing without the ERP module. Mode 2 locks both the product selector and the code
	 * field, and any other mode unlocks them, so calling this after each mode change keeps them in
	 * step. Hiding the add button happens before the jProduct null check and is not undone here.
	 */
	public void disableFieldsForERPModule() {
		
		if(hasErpProductInt) {
			if(productIntegration==1) {
				btnAdd.setEnabled(false);
				btnAdd.setVisible(false);
			}
			if(jProduct==null) return;
			if(getMode()==2) {
				if(jProduct.srfProduct!=null) {
					jProduct.srfProduct.setEditable(false);
					jProduct.srfProduct.setEnabled(false);
				}
				if(jProduct.txtCode!=null) jProduct.txtCode.setEditable(false);
			}else {
				if(jProduct.srfProduct!=null) {
					jProduct.srfProduct.setEditable(true);
					jProduct.srfProduct.setEnabled(true);
				}
				if(jProduct.txtCode!=null) jProduct.txtCode.setEditable(true);
			}
		}
		
	}
	
	public void disableBNLAction() {
		if(isCustomerBNL) {
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
			btnDuplicate.setEnabled(false);
		}
	}
	
	public boolean actionOpen(int mode, JABSTable table, PersistentObject parentObject) {
		return false;
	}

	public boolean actionSave() {
		// After a successful save the form is emptied and put in mode 3, the only mode in which
		// actionEnterPressed loads a product; a failed save changes nothing here.
		if (saveCurrentRecord()){
			absPresentationObject.setCurrentObject(null);
			absPresentationObject.clearAllFields();
			absPresentationObject.childDialogClosed();
			absPresentationObject.setMode(3);
			disableBNLAction();
			disableFieldsForERPModule();
		    return true;
		}
		return false;
		
		
	}
	
	public void actionModify() {
		// Does nothing if no product is selected or its ID is -1. A load failure is reported to
		// the user and modify mode is not started.
		PersistentObject po = jProduct.srfProduct.getSelectedProduct();
		if (po == null || po.getID() == -1L){
			return ;
		}
		
		try{
			// Reloads by ID, so modify works on the newly loaded object and not on the selector's
			// copy.
			po =jProduct.load( po.getID());
			jProduct.setCurrentObject(po);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			JOptionPane.showMessageDialog(this, jProduct.srfProduct.getErrorMessageNotFound(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return ;
		}
			
		super.actionModify();
		disableBNLAction();
		disableFieldsForERPModule();
	}
	
	protected void actionEnterPressed(){
		// Outside mode 3, selector events only reapply the BNL restriction.
		if ( jProduct.getMode() != 3 ){
			disableBNLAction();
			return ;
		}
		try{
			PersistentObject po = jProduct.srfProduct.getSelectedProduct();
			disableBNLAction();
			disableFieldsForERPModule();
			// No selection, or an ID of -1, starts a new Product filled with defaults and disables
			// the modifying buttons.
			if (po == null || po.getID() == -1){
				jProduct.setCurrentObject(new Product());
				jProduct.fillDefaultValues();
				disableModifyingButtons();
				return ;
			}

			po = jProduct.load( po.getID());
			
			// The old tax group is recorded before the object becomes current; a null load result
			// records null.
			jProduct.setOldTaxGroup(po!=null?((Product) po).getTaxGroup():null);			
			jProduct.setCurrentObject(po);
			actionAfterLoad();
			disableBNLAction();
			disableFieldsForERPModule();
		} catch (Exception e){
			// If loading fails, the user sees the not-found message and the form falls back to a
			// blank new product, as in the no-selection case.
			ExceptionHandler.handle(e);
			jProduct.srfProduct.requestFocus();
			JOptionPane.showMessageDialog(this, jProduct.srfProduct.getErrorMessageNotFound(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			jProduct.setCurrentObject(new Product());
			jProduct.fillDefaultValues();
			disableModifyingButtons();
			jProduct.srfProduct.requestFocus();
		}
	}
	
	public void enableKeyFields() {
		jProduct.srfProduct.setEnabled(true);
	}
	
	public void enableAllFields() {
		super.enableAllFields();
		jProduct.setEnabled(true);
	}
	
	public void clearAllFields() {
		super.clearAllFields();
	}
	
	protected JABSPresentationObject createPresentationObject() {
		isProduct = true;
		jProduct = new JProduct(this);
		jProduct.setParentPresentationObject(this);
		// Only the enterPressed, focusLost and returnToField commands trigger a load; other
		// selector actions are ignored.
		jProduct.srfProduct.addActionListener(new ActionListener(){
			public void actionPerformed( ActionEvent ev){
				if(
						ev.getActionCommand()== "enterPressed" ||
						ev.getActionCommand()== "focusLost" ||
						ev.getActionCommand()== "returnToField")
					actionEnterPressed();
			}
		});
		jProduct.setCurrentObject(new Product());
		// Initialization is marked ready only after the empty product has been set as the current
		// object.
		jProduct.setInitializationReady(true);
	
		return jProduct;
	}
	
	public void actionCancel() {
		// After the base cancel, the restrictions are reapplied, the product info is cleared and
		// the panel's plant dialog is released.
		super.actionCancel();
		disableBNLAction();
		disableFieldsForERPModule();
		((JProduct)getPresentationObject()).clearProductInfo();
		((JProduct)getPresentationObject()).releaseDataEntryPlantDialog();
	}
	
	public boolean actionDuplicate() {
		Product po = (Product) absPresentationObject.getCurrentObject();
		((JProduct)absPresentationObject).setDummyMode(4);
		return super.actionDuplicate();
	}
	
	protected PersistentObject getPersistentObject() {
		return null;
	}
}
