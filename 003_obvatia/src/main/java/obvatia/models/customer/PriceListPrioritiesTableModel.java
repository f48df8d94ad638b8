/*
 * Turns per-customer price list and discount list records into rows of a seventeen-column table
 * and decides which columns are shown, using modules licensed on the application server for the
 * current business unit's plant. The constructor stores whether the table holds price lists or
 * discount lists and loads three module flags. It then declares the columns, and mapObjectToRow
 * later reads those flags to fill each row in the same column order. The nested radio-button group
 * models map numeric price and discount type codes to localized labels, and mapObjectToRow uses
 * the price type group to turn the type code of column 1 into text.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceDiscountListPerCustomer;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class PriceListPrioritiesTableModel extends ABSDefaultTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    private boolean hasMASTERACCOUNTMANAGEMENT;
    private boolean hasEasyCare;
    private boolean hasImageCare;
    /**
     * Besides naming the table's content, this flag decides whether hidden columns 9 to 11 carry
     * ids and whether the contract columns 13 to 16 are filled and shown.
     */
    private boolean pricevsDiscount;          // true = pricelist, false = discount.

    /**
     * The column order declared here is the index contract that mapObjectToRow and
     * isColumnSuposeToShow rely on, so adding or moving a column means changing both.
     */
    public PriceListPrioritiesTableModel(boolean pricevsDiscount) {
        this.pricevsDiscount = pricevsDiscount;
        loadModulesAndSystemSettings();

        addColumn("Column_0",   "ID",                  Long.class   , false, null); // 0
        addColumn("Column_1",   res.getString("Type"),        String.class , true, null); // 1
        addColumn("Column_2",   res.getString("Code"),      String.class , true, null); // 2
        addColumn("Column_3",   res.getString("Description"),   String.class , true, null); // 3
        addColumn("Column_4",   res.getString("Priority"),    Integer.class, true, null); // 4
        addColumn("Column_5",   res.getString("Start_date"),Date.class , true, null); // 5
        addColumn("Column_6",   res.getString("End_date"),  Date.class , true, null); // 6
        addColumn("Column_7",   res.getString("System_user"),   String.class , true, null); // 7  
        addColumn("Column_8",   res.getString("Timestamp"), Timestamp.class, true, null); // 8    
        addColumn("Column_9",   "PRICETYPEHIDDEN",            Long.class, true, null); // 9// UNVISIBLE    
        addColumn("Column_10",   "GENERALPRICELIST_ID",       Long.class, true, null); // 10// UNVISIBLE
        addColumn("Column_11",   "CONTRACT_ID",               Long.class, true, null); // 11// UNVISIBLE       
        addColumn("Column_12",  res.getString("lblInherited_Text"),   Boolean.class, true, null); // 12// VISIBILITY depending on MasterAccountManagement)
        addColumn("Column_13",  res.getString("lblContractCode"),  String.class, true, null);  // 13
        addColumn("Column_14",  res.getString("lblContractDescription"), String.class, true, null);// 14
        addColumn("Column_15", res.getString("lblUsage"), JGenericPriceList.UsageRBBtnGroup.class, true, null);  // 15
        addColumn("Column_16",res.getString("lblAgreed"), Boolean.class, true, null);   // 16  
    }

    /**
     * Each module is checked in its own try block, so a failing lookup (no current business unit,
     * a server error) switches off only that flag; unlike the nested price type group, nothing is
     * logged here.
     */
    private void loadModulesAndSystemSettings() {
        try {
            hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
        } catch (Exception ex) {
            // Not registered. Switch off.
            hasMASTERACCOUNTMANAGEMENT = false;
        }        
        try {
            hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
        } catch (Exception ex) {
            // Not registered. Switch off.
            hasImageCare = false;
        }
        try {
            hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception ex) {
            // Not registered. Switch off.
            hasEasyCare = false;
        }  
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Visibility is decided by index alone: 8 to 10 are always hidden, 11 is shown only
        // without master account management, 12 to 15 only with that module on a price list table,
        // and every other index is always shown. For example, with the module present and
        // pricevsDiscount false, column 13 is hidden.
        if (columnIndex>=8 && columnIndex<=10){
                return false;            // Columns 8,9,10 supposed not to show.
            } else {
                if (columnIndex==11) {
                    return !hasMASTERACCOUNTMANAGEMENT; // 11 = column Is inherited.
                } else if(columnIndex>=12 && columnIndex<=15){
                    return hasMASTERACCOUNTMANAGEMENT && pricevsDiscount;
                } else {
                    return true;
                }                
            }
    }    
    
    @Override
    protected ArrayList<?> mapObjectToRow(Object obj) {
        // Builds one value per declared column, seventeen in all, in constructor order; both
        // branches below append the same count so the positions stay aligned with the column
        // classes.
        ArrayList<Object> row = new ArrayList();
        // Any object that is not a PriceListPerCustomer is cast to PriceDiscountListPerCustomer in
        // the else branch, so only these two types are expected as rows.
        if(obj instanceof PriceListPerCustomer){
            PriceListPerCustomer plpc  = (PriceListPerCustomer)obj;
            row.add(plpc.getID());
            // Translates the numeric price type into its label through a newly built price type
            // group; with ImageCare or EasyCare licensed, code 9 reads as that module unless
            // budget protection takes precedence. Each construction runs the group's own four
            // module checks against the server.
            row.add(createPriceTypeRBGroupModel(hasImageCare||hasEasyCare).getOptionText(plpc.getPriceType()));
            if(plpc.getGeneralPriceList() != null){
                row.add(plpc.getGeneralPriceList().getCode());
                row.add(plpc.getGeneralPriceList().getDescription());
            } else {
                row.add(""); // empty of code
                row.add(res.getString("Customer_specific"));
            }
            // Narrowed to int so the value matches the Integer class declared for column 4.
            row.add((int) plpc.getPriority());
            row.add(plpc.getDateActive());
            row.add(plpc.getDateInactive());
            // The user name is resolved through the application server once for every row mapped.
            row.add(ProxyAppServer.getInstance().getSysUserName(plpc.getSystemUserID()));
            row.add(plpc.getTimestamp());   
            // Hidden columns 9 to 11 hold raw ids only for price list tables: price type, general
            // list id and contract id, with -1 for an absent general list or contract. Discount
            // tables get three nulls.
            if(pricevsDiscount){
                row.add((int) plpc.getPriceType());
                GeneralPriceList gpl = plpc.getGeneralPriceList();
                if(gpl != null){
                    row.add(gpl.getID());
                    // The contract id is -1 when the general list has no contract price list, or
                    // that contract price list has no contract.
                    if(gpl.getContractPriceList() != null && gpl.getContractPriceList().getContract() != null)
                        row.add(gpl.getContractPriceList().getContract().getID());
                    else
                        row.add(-1l);
                } else {
                    row.add(-1l);
                    row.add(-1l);
                }
            } else {
                row.add(null);
                row.add(null);
                row.add(null);
            }
            // Column 12 holds the inherited flag only when master account management is not
            // licensed; otherwise it is null.
            if(!hasMASTERACCOUNTMANAGEMENT)
                row.add(plpc.isInheritMAPriceList()); // inherited
            else
                row.add(null);
            // Columns 13 to 16 (contract code, contract description, usage, agreed) are filled
            // only for price list tables with master account management. For example, a general
            // list without a contract gives "", "", its usage, false, and no general list gives
            // "", "", null, false.
            if(hasMASTERACCOUNTMANAGEMENT && pricevsDiscount){ // price list or discount list?
                if(plpc.getGeneralPriceList() != null &&
                        plpc.getGeneralPriceList().getContractPriceList() != null &&
                        plpc.getGeneralPriceList().getContractPriceList().getContract() != null){
                    row.add(plpc.getGeneralPriceList().getContractPriceList().getContract().getCode());
                    row.add(plpc.getGeneralPriceList().getContractPriceList().getContract().getDescription());
                    row.add((int) plpc.getGeneralPriceList().getUsage());
                    row.add(plpc.getGeneralPriceList().getContractPriceList().isAgreed());
                } else {
                    row.add(""); // empty of code
                    row.add("");
                    if(plpc.getGeneralPriceList() != null){
                        row.add((int) plpc.getGeneralPriceList().getUsage());
                    } else {
                        row.add(null);
                    }
                    row.add(false);
                }
            } else {
                // Four nulls keep the row at seventeen entries when the contract columns do not
                // apply.
                for(int i=0; i<4; i++){
                    row.add(null);
                }
            }
        } else {
            // Mirrors the price list branch value for value, reading the general discount list in
            // place of the general price list.
            PriceDiscountListPerCustomer pdlpc  = (PriceDiscountListPerCustomer)obj;
            row.add(pdlpc.getID());
            row.add(createPriceTypeRBGroupModel(hasImageCare||hasEasyCare).getOptionText(pdlpc.getPriceType()));
            if(pdlpc.getGeneralPDList() != null){
                row.add(pdlpc.getGeneralPDList().getCode());
                row.add(pdlpc.getGeneralPDList().getDescription());
            } else {
                row.add(""); // empty of code
                row.add(res.getString("Customer_specific"));
            }
            row.add((int) pdlpc.getPriority());
            row.add(pdlpc.getDateActive());
            row.add(pdlpc.getDateInactive());
            row.add(ProxyAppServer.getInstance().getSysUserName(pdlpc.getSystemUserID()));
            row.add(pdlpc.getTimestamp());   
            if(pricevsDiscount){
                row.add((int) pdlpc.getPriceType());
                // The general discount list is cast to GeneralPriceList to reach its id, contract
                // price list and usage.
                GeneralPriceList gpl = (GeneralPriceList)pdlpc.getGeneralPDList(); 
                if(gpl != null){
                    row.add(gpl.getID());
                    if(gpl.getContractPriceList() != null && gpl.getContractPriceList().getContract() != null)
                        row.add(gpl.getContractPriceList().getContract().getID());
                    else
                        row.add(-1l);
                }else {
                    row.add(-1l);
                    row.add(-1l);
                }
            } else {
                row.add(null);
                row.add(null);
                row.add(null);
            }
            if(!hasMASTERACCOUNTMANAGEMENT)
                row.add(pdlpc.isInheritMAPriceList()); // Inherited.
            else
                row.add(null);
            // Same four contract columns as the price list branch, read through the general
            // discount list cast to GeneralPriceList.
            if(hasMASTERACCOUNTMANAGEMENT && pricevsDiscount){
                if((GeneralPriceList)pdlpc.getGeneralPDList() != null &&
                        ((GeneralPriceList)pdlpc.getGeneralPDList()).getContractPriceList() != null){
                    row.add(((GeneralPriceList)pdlpc.getGeneralPDList()).getContractPriceList().getContract().getCode());
                    row.add(((GeneralPriceList)pdlpc.getGeneralPDList()).getContractPriceList().getContract().getDescription());
                    row.add((int) ((GeneralPriceList)pdlpc.getGeneralPDList()).getUsage());
                    row.add((((GeneralPriceList)pdlpc.getGeneralPDList()).getContractPriceList().isAgreed()));
                } else {
                    row.add(""); // empty of code
                    row.add("");
                    if((GeneralPriceList)pdlpc.getGeneralPDList() != null){
                        row.add((int) ((GeneralPriceList)pdlpc.getGeneralPDList()).getUsage());
                    } else {
                        row.add(null);
                    }
                    row.add(false);
                }
            } else {
                for(int i=0; i<4; i++){
                    row.add(null);
                }
            }
        }
        return row;
    }
    
    /**
     * Returns a new group on each call, offering three discount types with codes 1, 2 and 5.
     */
    public static ABSRBBtnGroupModel createDiscountTypeRBGroupModel() {        
       return new DiscountTypeRBGroup();
   }      
    public static class DiscountTypeRBGroup extends ABSRBBtnGroupModel{
        ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
        /**
         * The codes and label keys match the wash, rent and weight entries of the price type
         * group, so the same number gets the same label in both.
         */
        public DiscountTypeRBGroup(){
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("Wash");
            optionValues[1] = 2;
            optionText[1] = res.getString("Rent");
            optionValues[2] = 5;
            optionText[2] = res.getString("Weight");
        } 
    }
    /** Price type Radio button model. 
     */
    public static ABSRBBtnGroupModel createPriceTypeRBGroupModel(){
        // Defaults to the plain price type set: code 9 is not given a care-module label and
        // customer-price options are off.
        return createPriceTypeRBGroupModel(false);
    }

    /**
     * forImageCare only changes the label of code 9; customer-price options stay off.
     */
    public static ABSRBBtnGroupModel createPriceTypeRBGroupModel(boolean forImageCare){
        return new PriceTypeRBGroup(forImageCare, false);
    }

    public static ABSRBBtnGroupModel createPriceTypeRBGroupModel(boolean forImageCare, boolean forCustomerPrices){
        return new PriceTypeRBGroup(forImageCare, forCustomerPrices);
    }
    
    public static class PriceTypeRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
        private boolean hasImageCare;
        private boolean hasBudgetProtection;
        private boolean hasEasyCare;
        private boolean hasOneOffSpecialSizeCharge;

        public PriceTypeRBGroup() {
            this(false, false);
        }

        /**
         * Module flags are loaded first because the array size depends on them. The size starts at
         * nine and drops by one for customer prices, which lose Emblem and code 9 but gain
         * ResidentialRent; the one-off special size charge module adds one. Example: customer
         * prices without that module give eight options 1, 2, 3, 4, 5, 6, 10, 106, and the default
         * gives nine: 1, 2, 3, 4, 5, 7, 6, 9, 10.
         */
        public PriceTypeRBGroup(boolean forImageCare, boolean forCustomerPrices) {
            loadModulesAndSystemSettings();
            int arrayLength = 9;
            if(forCustomerPrices){
                arrayLength--;
            }
            if(hasOneOffSpecialSizeCharge){
                arrayLength++;
            }
            optionValues = new int[arrayLength];
            optionText = new String[arrayLength];

            // idx advances after each filled slot, so optional entries shift later ones without
            // leaving gaps, and options appear in the order they are written here.
            int idx = 0;
            optionValues[idx] = 1;
            optionText[idx] = res.getString("Wash");
            idx++;
            optionValues[idx] = 2;
            optionText[idx] = res.getString("Rent");
            idx++;
            optionValues[idx] = 3;
            optionText[idx] = res.getString("Replacement");
            idx++;
            optionValues[idx] = 4;
            optionText[idx] = res.getString("Sales");
            idx++;
            optionValues[idx] = 5;
            optionText[idx] = res.getString("Weight");
            idx++;
            
            if (!forCustomerPrices) {
                optionValues[idx] = 7;
                optionText[idx] = res.getString("Emblem");
                idx++;
            }
            // Repair (6) comes after Emblem (7), so the option order is not the numeric order of
            // the codes.
            optionValues[idx] = 6;
            optionText[idx] = res.getString("Repair");
            idx++;
            if (!forCustomerPrices) {
                // Precedence for the code 9 label: budget protection first; then, only when
                // forImageCare is set, ImageCare over EasyCare; insurance otherwise.
                optionValues[idx] = 9;
                if (hasBudgetProtection) {
                    optionText[idx] = res.getString("lblBudgetProtection");
                    idx++;
                } else {
                    if (forImageCare) {
                        if (hasImageCare) {
                            optionText[idx] = res.getString("lblImageCare_Text");
                            idx++;
                        } else if (hasEasyCare) {
                            optionText[idx] = res.getString("EasyCare");
                            idx++;
                        } else {
                            optionText[idx] = res.getString("Insurance");
                            idx++;
                        }
                    } else {
                        optionText[idx] = res.getString("Insurance");
                        idx++;
                    }
                }
            }
            optionValues[idx] = 10;
            optionText[idx] = res.getString("SpecialCharge");
            idx++;
            if(forCustomerPrices){
                optionValues[idx] = 106;
                optionText[idx] = res.getString("ResidentialRent");
                idx++;
            }
            // When present this fills the extra slot reserved by the size calculation and is
            // always last, so idx is not advanced.
            if(hasOneOffSpecialSizeCharge){
                optionValues[idx] = 12;
                optionText[idx] = res.getString("SpecialSizeChargeType");
            }
        }

        /**
         * Each of the four checks fails on its own: the exception is logged and only that flag is
         * set false.
         */
        private void loadModulesAndSystemSettings() {
            try {
                hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "IMAGECARE");
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "Cannot check module IMAGECARE");
                // Not registered. Switch off.
                hasImageCare = false;
            }
            try {
                hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "BUDGETPROTECTION");
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETPROTECTION");
                // Not registered. Switch off.
                hasBudgetProtection = false;
            }
            
            try {
                hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "EASYCARE");
            } catch (Exception ex) {
                // Not registered. Switch off.
                hasEasyCare = false;
                ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
            }

            try {
                hasOneOffSpecialSizeCharge = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "ONEOFFSPECIALSIZECHARGE");
            } catch (Exception ex) {
                // Not registered. Switch off.
                hasOneOffSpecialSizeCharge = false;
                ExceptionHandler.handleWithLogOnly(ex, "Cannot check module ONEOFFSPECIALSIZECHARGE");
            }
        }
    }
}
