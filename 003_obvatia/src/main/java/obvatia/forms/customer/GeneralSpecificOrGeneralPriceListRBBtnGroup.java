/*
 * Defines a two-option radio button group for choosing between a customer-specific and a general
 * price list. It fills the inherited parallel arrays of values and labels, with labels taken from
 * the GeneralPriceList_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class GeneralSpecificOrGeneralPriceListRBBtnGroup extends ABSRBBtnGroupModel {
    public static final int PRICE_LIST_CUSTOMER_SPECIFIC =  1 ;
    public static final int PRICE_LIST_GENERAL = 2 ;  
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    public GeneralSpecificOrGeneralPriceListRBBtnGroup() {
        super() ;
        // The two arrays are index-aligned: entry 0 holds value 1 with the customer-specific
        // label, and entry 1 holds value 2 with the general label.
        optionValues = new int[2];
        optionText = new String[2];
        optionValues[0] = PRICE_LIST_CUSTOMER_SPECIFIC ;
        optionText[0] = res.getString("lblCustomer_specific") ;
        optionValues[1] = PRICE_LIST_GENERAL ;
        optionText[1] = res.getString("lblGeneral") ;
    }
}
