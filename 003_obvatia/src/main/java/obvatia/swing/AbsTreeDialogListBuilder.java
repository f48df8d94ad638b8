/*
 * Builds ordered lists of tree entries for the contract dialogs, where each entry carries an id, a
 * parent id, a title from the "ContractComponents_Res" bundle, a presentation panel (or null for a
 * grouping node) and three flags. getAllDialogForTreeDialogType picks one of three private
 * builders by enum value. Each builder asks ProxyAppServer for a setting or for modules of the
 * current business unit's plant. Any lookup failure is only logged and counts as "setting 0" or
 * "module absent". The chained buildAndAddContractTreeDialog overloads fill in default flags and
 * append to the list. In every list a parent is appended before its children.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.forms.contract.ContractTreeDialogs;
import obvatia.forms.contract.JContractCommentsOnInvoice;
import obvatia.forms.contract.JContractCommentsOnStatement;
import obvatia.forms.contract.JContractComponentsEmblemTemplates;
import obvatia.forms.contract.JContractComponentsInvoiceEUSettings;
import obvatia.forms.contract.JContractComponentsInvoiceUSSettings;
import obvatia.forms.contract.JContractComponentsMiscellaneous;
import obvatia.forms.contract.JContractComponentsPayment;
import obvatia.forms.contract.JContractComponentsProductSettingsCharges;
import obvatia.forms.contract.JContractComponentsProductSettingsSettings;
import obvatia.forms.contract.JContractComponentsProducts;
import obvatia.forms.contract.JContractComponentsQuantityControl;
import obvatia.forms.contract.JContractComponentsWearerFunctions;
import obvatia.forms.contract.JContractProductAdditionalBilling;
import obvatia.forms.contract.JContractProductBilling;
import obvatia.forms.contract.JContractProductBudgetProtection;
import obvatia.forms.contract.JContractProductGeneral;
import obvatia.forms.contract.JContractProductImageCare;
import obvatia.forms.contract.JContractProductMiscellaneous;
import obvatia.forms.contract.JContractProductOrdering;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class AbsTreeDialogListBuilder {
	
	/**
	 * Selects which of the three builders getAllDialogForTreeDialogType runs.
	 */
	public static enum TreeDialogType{ CONTRACT_COMPONENTS, CONTRACT_PRODUCT, CONTRACT_COMPONENTS_ROUTE_SERVICE }
			
	
	/**
	 * These values serve both as an entry's own id and as the parent id of its children, so a
	 * child points at its group by passing the group's constant.
	 */
	public final static int CONTRACT_COMPONENTS_PRODUCT_SETTINGS = 1;
	public final static int CONTRACT_COMPONENTS_PRODUCT_SETTINGS_CHARGES = 2;
	public final static int CONTRACT_COMPONENTS_INVOICING = 3;
	public final static int CONTRACT_COMPONENTS_INVOICING_US_SETTINGS = 4;
	public final static int CONTRACT_COMPONENTS_INVOICE_COMMENTS = 5;
	public final static int CONTRACT_COMPONENTS_STATEMENT_COMMENTS = 6;
	public final static int CONTRACT_COMPONENTS_PAYMENTS = 7;
	public final static int CONTRACT_COMPONENTS_PRODUCTS = 9;
	public final static int CONTRACT_COMPONENTS_PRICE_LISTS = 10;
	public final static int CONTRACT_COMPONENTS_PRODUCT_SETTINGS_SETTINGS = 11;
	public final static int CONTRACT_COMPONENTS_INVOICING_EU_SETTINGS = 12;
	public final static int CONTRACT_COMPONENTS_MISCELLANEOUS = 13;
	public final static int CONTRACT_COMPONENTS_EMBLEM_TEMPLATES = 14;
	public final static int CONTRACT_COMPONENTS_WEARER_FUNCTIONS = 15;
	public final static int CONTRACT_COMPONENTS_QUANTITY_CONTROL = 16;
	
	public final static int CONTRACT_PRODUCT_GENERAL = 20;	
	public final static int CONTRACT_PRODUCT_BILLING = 21;
	public final static int CONTRACT_PRODUCT_ADDITIONAL = 22;
	public final static int CONTRACT_PRODUCT_ORDERING =23;	
	public final static int CONTRACT_PRODUCT_MISCELLANEOUS =24;
	public final static int CONTRACT_PRODUCT_BUDGET_PROTECTION  =25;
	public final static int CONTRACT_PRODUCT_IMAGE_CARE = 26;
		
			
	
	@SuppressWarnings("unused")
	private static List<ContractTreeDialogs<? extends PersistentObject>> buildContractComponentsDialogList(){
		
		// Every title in this list comes from this bundle under a "tree..." key.
		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		boolean hasBKLBASIS = false;
		
		// Starts at 0, so if the setting lookup throws, the whole invoicing and payment branch
		// below is left out.
		int ssBillingTab = 0;
		try {
			ssBillingTab = ProxyAppServer.getInstance().getIntegerSettingValue("BILLINGTAB");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		try {
			// The check uses the plant code of the current business unit. Any exception on the
			// way, including in the settings chain, leaves the flag false.
			hasBKLBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		List<ContractTreeDialogs<? extends PersistentObject>> dialogsList = new ArrayList<ContractTreeDialogs<? extends PersistentObject>>();
		// Parent id 0 marks a top-level entry; none of the id constants has the value 0.
		int rootId = 0;
		if (hasBKLBASIS) {
			// A null panel makes this a pure grouping node. The shortest overload gives it
			// useCompliancy false, save button true and enabled false.
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCT_SETTINGS,rootId, res.getString("treeProductSettings"), null);
			// The trailing true is useCompliancy; this overload still defaults to a save button
			// and enabled false.
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCT_SETTINGS_CHARGES, 
				CONTRACT_COMPONENTS_PRODUCT_SETTINGS,  res.getString("treeProductSettingsCharges"), new JContractComponentsProductSettingsCharges(),true);
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCT_SETTINGS_SETTINGS, 
					CONTRACT_COMPONENTS_PRODUCT_SETTINGS,  res.getString("treeProductSettingsSettings"), new JContractComponentsProductSettingsSettings(),true);
			
			// The full overload sets useCompliancy, save button and enabled all to true.
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_EMBLEM_TEMPLATES, 
					rootId,  res.getString("treeEmblemTemplates"), new JContractComponentsEmblemTemplates(),true, true, true);
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_WEARER_FUNCTIONS, 
					rootId,  res.getString("treeWearerFunctions"), new JContractComponentsWearerFunctions(),true, true, true);
		}
		// The setting chooses the invoicing children. For 1, EU settings and invoice comments are
		// added; for 2, US settings, statement comments and invoice comments. For another positive
		// value, e.g. 3, only the group, invoice comments and payments appear. For 0 or below,
		// none of them do.
		if (ssBillingTab > 0 )
		{
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_INVOICING, rootId,  res.getString("treeInvoicing"), null);
			
			if (ssBillingTab == 2) 
			{
				buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_INVOICING_US_SETTINGS, 
						CONTRACT_COMPONENTS_INVOICING,  res.getString("treeInvoiceUSSet"), new JContractComponentsInvoiceUSSettings(),true);
				buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_STATEMENT_COMMENTS, 
						CONTRACT_COMPONENTS_INVOICING,  res.getString("treeStatementComments"), new JContractCommentsOnStatement(),true);
			} 
			
			if (ssBillingTab == 1) 
			{
				buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_INVOICING_EU_SETTINGS, 
						CONTRACT_COMPONENTS_INVOICING,  res.getString("treeInvoiceEUSet"), new JContractComponentsInvoiceEUSettings(),true);
		
			}
			
			// Added for every positive setting, after any region-specific entry, so it is the last
			// child of the invoicing group.
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_INVOICE_COMMENTS, 
				CONTRACT_COMPONENTS_INVOICING,  res.getString("treeInvoiceComments"), new JContractCommentsOnInvoice(),true);
		
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PAYMENTS, 
				rootId,  res.getString("treePayment"), new JContractComponentsPayment(),true);
		}
		
		// These entries are added unconditionally, so the returned list is never empty.
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_MISCELLANEOUS, 
				rootId,  res.getString("treeMiscellaneous"), new JContractComponentsMiscellaneous(),true);
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCTS, 
				rootId,  res.getString("treeProducts"), new JContractComponentsProducts(),true, true, true);
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_QUANTITY_CONTROL,
				rootId,  res.getString("treeQuantityControl"), new JContractComponentsQuantityControl(), true, true, true);
		
		
		return dialogsList;
	} // end method buildContractComponentsDialogList()
	
	
	@SuppressWarnings("unused")
	private static List<ContractTreeDialogs<? extends PersistentObject>> buildContractComponentsRouteServiceDialogList(){
		
		// The route-service variant reads no billing setting. It offers only the optional
		// product-settings group plus miscellaneous and products.
		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		boolean hasBKLBASIS = false;
		
		
		try {
			hasBKLBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		List<ContractTreeDialogs<? extends PersistentObject>> dialogsList = new ArrayList<ContractTreeDialogs<? extends PersistentObject>>();
		int rootId = 0;
		if (hasBKLBASIS) {
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCT_SETTINGS,rootId, res.getString("treeProductSettings"), null);
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCT_SETTINGS_CHARGES,
				CONTRACT_COMPONENTS_PRODUCT_SETTINGS,  res.getString("treeProductSettingsCharges"), new JContractComponentsProductSettingsCharges (),true);
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCT_SETTINGS_SETTINGS,
				CONTRACT_COMPONENTS_PRODUCT_SETTINGS,  res.getString("treeProductSettingsSettings"), new JContractComponentsProductSettingsSettings (),true);
		}		
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_MISCELLANEOUS, 
				rootId,  res.getString("treeMiscellaneous"), new JContractComponentsMiscellaneous(),true);
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_COMPONENTS_PRODUCTS, 
				rootId,  res.getString("treeProducts"), new JContractComponentsProducts(),true, true, true);
		
		
		return dialogsList;
	} // end method buildContractComponentsRouteServiceDialogList()
	
	/**
	 * Each shorter overload forwards with one more default: useCompliancy false, then save button
	 * true, then enabled false.
	 */
	private static <T extends PersistentObject> void buildAndAddContractTreeDialog(List<ContractTreeDialogs<? extends PersistentObject>> dialogsList,
			int dialogID, int parentID, String dialogName, JABSPresentationObjectGeneric<T> dialog){
		buildAndAddContractTreeDialog(dialogsList, dialogID, parentID, dialogName, dialog, false);
	}
	
	private static <T extends PersistentObject> void buildAndAddContractTreeDialog(List<ContractTreeDialogs<? extends PersistentObject>> dialogsList,
			int dialogID, int parentID, String dialogName, JABSPresentationObjectGeneric<T> dialog, boolean useCompliancy){
		buildAndAddContractTreeDialog(dialogsList, dialogID, parentID, dialogName, dialog, useCompliancy, true);
	}
	
	private static <T extends PersistentObject> void buildAndAddContractTreeDialog(List<ContractTreeDialogs<? extends PersistentObject>> dialogsList,
			int dialogID, int parentID, String dialogName, JABSPresentationObjectGeneric<T> dialog, boolean useCompliancy, boolean haveSaveButton){
		buildAndAddContractTreeDialog(dialogsList, dialogID, parentID, dialogName, dialog, useCompliancy, haveSaveButton, false);
	}
	
	/**
	 * The ContractTreeDialogs constructor receives the save-button flag before the compliancy
	 * flag, which is the reverse of this method's parameter order.
	 */
	private static <T extends PersistentObject> void buildAndAddContractTreeDialog(List<ContractTreeDialogs<? extends PersistentObject>> dialogsList,
			int dialogID, int parentID, String dialogName, JABSPresentationObjectGeneric<T> dialog, boolean useCompliancy, boolean hasSaveButton, boolean enabled){
		dialogsList.add(new ContractTreeDialogs<T>(dialogID, parentID, dialogName, dialog, hasSaveButton, useCompliancy, enabled));
	}
	
	@SuppressWarnings("unused")
	private static List<ContractTreeDialogs<? extends PersistentObject>> buildContractProductDialogList(){
		
		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		// Each module is checked separately, so a failure for one does not affect the other; both
		// default to false.
		boolean hasBUDGETPROTECTION =  false;
		try {
			hasBUDGETPROTECTION = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		boolean hasImageCare =  false;
		try {
			hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		List<ContractTreeDialogs<? extends PersistentObject>> dialogsList = new ArrayList<ContractTreeDialogs<? extends PersistentObject>>();
		int rootId = 0;
		// General and Billing are top-level. Ordering and Miscellaneous come after all Billing
		// children, which keeps each child directly below its parent.
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_PRODUCT_GENERAL, rootId,  res.getString("treeGeneral"), new JContractProductGeneral(), true);
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_PRODUCT_BILLING, rootId,  res.getString("treeBilling"), new JContractProductBilling(), true);
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_PRODUCT_ADDITIONAL, CONTRACT_PRODUCT_BILLING, 
			res.getString("treeAdditional"), new JContractProductAdditionalBilling(), true);
		// Budget protection and image care hang under Billing, after Additional, in that order
		// when both modules are present.
		if (hasBUDGETPROTECTION)
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_PRODUCT_BUDGET_PROTECTION, CONTRACT_PRODUCT_BILLING, 
				res.getString("treeBudgetProtection"), new JContractProductBudgetProtection(), true);
		if (hasImageCare)
			buildAndAddContractTreeDialog(dialogsList, CONTRACT_PRODUCT_IMAGE_CARE, CONTRACT_PRODUCT_BILLING, 
				res.getString("treeImageCare"), new JContractProductImageCare(), true);
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_PRODUCT_ORDERING, rootId,  res.getString("treeOrdering"), new JContractProductOrdering(), true);	
		buildAndAddContractTreeDialog(dialogsList, CONTRACT_PRODUCT_MISCELLANEOUS, rootId,  res.getString("treeMiscellaneous"), new JContractProductMiscellaneous(), true);
		
		return dialogsList;
		
		
	}
	
	/**
	 * Each call runs a builder afresh, so it returns a new list with new panel instances and
	 * current server settings.
	 */
	public static List<? extends JAbsTreeDialogPresentationObject<? extends PersistentObject>> getAllDialogForTreeDialogType(TreeDialogType type){
		switch (type) {
		case CONTRACT_COMPONENTS:
			return buildContractComponentsDialogList();
		case CONTRACT_PRODUCT:
			return buildContractProductDialogList();
		case CONTRACT_COMPONENTS_ROUTE_SERVICE:
			return buildContractComponentsRouteServiceDialogList();
		}
		
		// Reached only for an enum constant with no case above. A null type already fails at the
		// switch with a NullPointerException.
		throw new IllegalArgumentException("Invalid enum TreeDialogType: "+type+"!");
		
		
		
		
	}
	
}
