/*
 * Holds constants that name the customer form's components. Most names are paired with a
 * description in the form: tab word, space, section word, dash, then the field label. Interface
 * fields are implicitly public static final, so the three bundles are loaded and every description
 * is computed once, when the interface is first initialized. Names without a description, such as
 * the label names, only identify components.
 */
package obvatia.forms.customer;

import obvatia.util.ABSResourceBundle;

public interface ICustomerComponentNames {

	/**
	 * resARL supplies the shared tab and section words, resC the customer field labels and resA
	 * the address labels.
	 */
	ABSResourceBundle resARL = ABSResourceBundle.getBundle("AccessRightsList_Res");
	ABSResourceBundle resC = ABSResourceBundle.getBundle("Customer_Res");
	ABSResourceBundle resA = ABSResourceBundle.getBundle("AddressPanel_Res");
	
	// General Tab
	String textName = "txtName";
	/**
	 * If the bundle values were Tab, General and Name, this would yield "Tab General - Name"; the
	 * other descriptions follow the same pattern.
	 */
	String textNameDesc = resARL.getString("Tab") + " " + resARL.getString("General") + " - " + 
		resC.getString("lblName");
	String labelName = "lblName";
	String textLegalName = "txtLegalName";
	String textLegalNameDesc = resARL.getString("Tab") + " " + resARL.getString("General") + " - " + 
	resC.getString("lblLegal_name");
	String labelLegalName = "lblLegalName";
	String textLegacyCode = "txtLegacyCode";
	String textLegacyCodeDesc = resARL.getString("Tab") + " " + resARL.getString("General") + " - " + 
		resC.getString("lblLegacy_Customer");
	String labelLegacyCode = "lblLegacyCode";
	String searchFieldAccountReceivable = "srfAccountReceivable";
	String searchFieldAccountReceivableDesc = resARL.getString("Tab") +
	" " + resARL.getString("General") + 
	" - " + 
	resC.getString("lblAccountReceivable_Text"); 
	String labelAccountReceivable = "lblAccountReceivable";
	String comboNationalAccount = "cmbNationalAccount";
	String comboNationalAccountDesc = resARL.getString("Tab") + 
	" " + resARL.getString("General") + 
	" - " + 
	resC.getString("lblNationalAccount");
	String labelNationalAccount = "lblNationalAccount";
	String textMasterAccount = "txtMasterAccount";
	String textMasterAccountDesc = resARL.getString("Tab") +
	" " + resARL.getString("General") + 
	" - " + 
	resC.getString("titleMasterAccount_Text");
	String labelMasterAccount = "lblMasterAccount";
	String textCocNumber = "txtCocNumber";
	/**
	 * One description covers two fields, the CoC label and the PN label joined by a comma and
	 * space; textPnNumber below has no description of its own.
	 */
	String textCocNumberDesc = resARL.getString("Tab") +
	" " + resARL.getString("General") + 
	" - " + 
	resC.getString("lblCoc#") + ", " + 
	resC.getString("lblPNNumber");
	String labelCocNumber = "lblCocNumber";
	String textPnNumber = "txtPnNumber";
	
	// Billing Tab
	String buttonCommentOnStatement = "btnCommentOnStatement";
	/**
	 * Billing tab entries use the Billing section word in place of General.
	 */
	String buttonCommentOnStatementDesc = resARL.getString("Tab") +
	" " + resARL.getString("Billing") + 
	" - " + 
	resC.getString("btnCommentOnStatement_Text");
	
	// Payment Tab
	String radioButtonPaymentMethod = "rbPaymentMethod";
	/**
	 * Payment tab entries use the Payment section word; comboPaymentType and the pay-by-customer
	 * names that follow have no description.
	 */
	String radioButtonPaymentMethodDesc = resARL.getString("Tab") +
	" " + resARL.getString("Payment") + 
	" - " + 
	resC.getString("lblPaymentMethod");
	String labelPaymentMethod = "lblPaymentMethod";
	String comboPaymentType = "cmbPaymentType";
	
	String labelPayByCustomer = "lblPayByCustomer";
	String searchFieldPayByCustomer = "srfPayByCustomer";
	String cbStackCheckMixedProd = "cbStackCheckMixedProducts";
	
	// Billing Tab US Panel
	// Address 1 Panel
	String textAddress1US = "txtAddress1US";
	/**
	 * The four address labels are joined by bare commas with no space, unlike the comma and space
	 * used in the CoC description.
	 */
	String textAddress1USDesc = resARL.getString("Tab") +
	" " + resARL.getString("Billing") + 
	" - " + 
	resA.getString("lblAddress1_Text") + "," +
	resA.getString("lblStreet_Text") + "," + 
	resA.getString("lblHouse_Text") + "," +
	resA.getString("lblHouseExt_Text");
	String labelAddress1US = "lblAddress1US";
	// Address 2 Panel
	String textAddress2US = "txtAddress2US";
	String textAddress2USDesc = resARL.getString("Tab") +
	" " + resARL.getString("Billing") + 
	" - " + 
	resA.getString("lblAddress2_Text");
	String labelAddress2US = "lblAddress2US";
	String labelStreetHouseUS = "lblStreetHouseUS";
	String textHouseUS = "txtHouseUS";
	String textHouseNrExtUS = "txtHouseNrExtUS";
	String textZipCodeUS = "txtZipCodeUS";
	/**
	 * One description spans the zip code, city, county and state labels, while the city, county
	 * and state fields below carry names only.
	 */
	String textZipCodeUSDesc = resARL.getString("Tab") +
	" " + resARL.getString("Billing") + 
	" - " + 
	resA.getString("lblZipcode_Text") + "," +
	resA.getString("lblCity_Text") + "," + 
	resA.getString("lblCounty_Text") + "," +
	resA.getString("lblState_Text");
	String labelCity_State_ZipCodeUS = "lblCity_State_ZipCodeUS";
	String textCityUS = "txtCityUS";
	String textCountyUS = "txtCountyUS";
	String textStateUS = "txtStateUS";
	String radioButtonTax = "rbTax";
	/**
	 * Uses the suffix Description rather than Desc, and puts a second dash between the tax
	 * authorities label and the state tax code label.
	 */
	String radioButtonTaxDescription = resARL.getString("Tab") +
	" " + resARL.getString("Billing") + 
	" - " + 
	resC.getString("titleTaxAuthorities_Text")+
	" - " + 
	resC.getString("stateTaxCode");
	String labelStateUS = "lblStateUS";
	String comboStatesUS = "cmbStatesUS";
	String cbCountyUS = "cbCountyUS";
	String cmbCountyUS = "cmbCountyUS";
	String cbCityUS = "cbCityUS";
	String cmbCityUS = "cmbCityUS";
	String textTaxExemptCodeUS = "txtTaxExemptCodeUS";
	String labelCertificateUS = "lblCertificateUS";
	String textCertificateUS = "txtCertificateUS";
	String buttonOpenUS = "btnOpenUS";
	String buttonGoUS = "btnGoUS";
	String labelCertifRecDateUS = "lblCertifRecDateUS";
	String dateFieldCertifRecDateUS = "dfCertifRecDateUS";
	// Delivery Tab
	String tabDeliverySchemesPerStopTable = "deliverySchemesPerStopTable";
	/**
	 * The only Delivery tab entry; its description ends with the route stops title from the
	 * customer bundle.
	 */
	String tabDeliverySchemesPerStopTableDesc = resARL.getString("Tab") +
	" " + resARL.getString("Delivery") + 
	" - " + 
	resC.getString("titleRouteStops");
}
