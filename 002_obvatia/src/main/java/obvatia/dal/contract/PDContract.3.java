package obvatia.dal.contract;
import obvatia.bl.contract.Contract;
import obvatia.dal.PersistenceDelegate;
import org.springframework.stereotype.Repository;

/*
 * SQL text builders for selecting, inserting, updating, deleting
 * and locking contract rows, plus a filter that checks for dependent component records.
 */
@Repository
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract {

    /**
     * The select lists the same 66 columns in the same order as the insert, with CONTRACT_ID
     * first. Code that reads the result by position depends on this order, so new columns belong
     * in the same position in all three statements. The leading spaces inside some column names
     * are harmless to SQL.
     */
    private static String getSQLSelectOneRecord() {
        return "select "
                + "CONTRACT_ID, "
                + "CODE, "
                + "DESCRIPTION, "
                + "CONTRACTTYPE_ID, "
                + "USERGROUP_ID, "
                + "CONTRACTDOCUMENT, "
                + "SALESEMPLOYEE_ID, "
                + "COMMISIONPAYABLESALES, "
                + "ACCOUNTMANAGER_ID, "
                + "COMMISIONPAYABLEACCMGR, "
                + "CUSTOMER_LINK_ID, "
                + "OWNER, "
                + "ADDRESS_ID, "
                + "COUNTRY_ID, "
                + "CVRNUMBER, "
                + "PHONENUMBER, "
                + "SIGNDATE, "
                + "STARTDATE, "
                + "ENDDATE, "
                + "DURATION, "
                + "TERMOFNOTICE, "
                + "TERMINATIONDATE, "
                + "RENEGOTIATIONDATE, "
                + "WARNPRICEINCREASE, "
                + "WARNDAYSPRICEINCREASE, "
                + "AUTEXTENSIONPERIOD, "
                + "CONTACTPERSON_ID, "
                + "CONTACTPERSONNAME, "
                + "GAINREASON_ID, "
                + "GAINCOMPETITOR_ID, "
                + "LOSTREASON_ID, "
                + "LOSTCOMPETITOR_ID, "
                + "STARTDATEPRICEINCREASE, "
                + "UPDATEEVERY, "
                + "PREVIOUSPRICEINCREASE, "
                + "NEXTSCHEDULEPRICEINCREASE, "
                + "AGREEDPRICEINDEX_ID, "
                + "NOTAGREEDPRICEINDEX_ID, "
                + "ALLOWNOTAGREEDPRICELISTS, "
                + "PURCHASEORDER, "
                + "PURCHASEORDERVALUE, "
                + "PURCHASEORDEREXPIRATIONDATE, "
                + "ESTIMATEDWEEKLYSALES, "
                + "REMARK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP, "
                + "STATUS_ID, "
                + "CATEGORY, "
                + "MASTERAGREEMENT_ID, "
                + "CURRENCY_ID, "
                + "EMAIL, "
                + "TRANSACTIONTYPE_ID, "
                + " COMPLIANCYTEMPLATE_ID, "
                + "GARMENTSCONTRACT, "
                + "ALLOWNONCONTRACTPRODUCTS, "
                + "USEPRODSIZESURCHARGEPRICING, "
                + "SALESLEADEMPLOYEE_ID, "
                + " SALESEMPLOYEE2_ID, "
                + "SALESEMPLOYEE1PERCENTAGE, "
                + "SALESEMPLOYEE2PERCENTAGE, "
                + "PURCHASEORDERTYPE, "
                + "ALLOWNONCONTRACTEMBTEMP, "
                + "ALLOWNONCONTRACTWEARERFUNC, "
                + " BRANDED, "
                + "QUANTITYMANAGEMENT, "
                + "CONTRACTDOCUMENTURL" 
                + " from CONTRACT "
                + " where CONTRACT_ID = ?";
    }

    /**
     * The column list must stay in the same order as the values bound for it, and getParams(66)
     * must equal the number of columns listed, currently 66 including CONTRACT_ID. When a column
     * is added or removed, the count here, the select list and the update list must all change
     * together, or the statement fails or writes values into the wrong columns.
     */
    private static String getSQLInsert() {
        return "insert into CONTRACT ("
                + "CONTRACT_ID, "
                + "CODE, "
                + "DESCRIPTION, "
                + "CONTRACTTYPE_ID, "
                + "USERGROUP_ID, "
                + "CONTRACTDOCUMENT, "
                + "SALESEMPLOYEE_ID, "
                + "COMMISIONPAYABLESALES, "
                + "ACCOUNTMANAGER_ID, "
                + "COMMISIONPAYABLEACCMGR, "
                + "CUSTOMER_LINK_ID, "
                + "OWNER, "
                + "ADDRESS_ID, "
                + "COUNTRY_ID, "
                + "CVRNUMBER, "
                + "PHONENUMBER, "
                + "SIGNDATE, "
                + "STARTDATE, "
                + "ENDDATE, "
                + "DURATION, "
                + "TERMOFNOTICE, "
                + "TERMINATIONDATE, "
                + "RENEGOTIATIONDATE, "
                + "WARNPRICEINCREASE, "
                + "WARNDAYSPRICEINCREASE, "
                + "AUTEXTENSIONPERIOD, "
                + "CONTACTPERSON_ID, "
                + "CONTACTPERSONNAME, "
                + "GAINREASON_ID, "
                + "GAINCOMPETITOR_ID, "
                + "LOSTREASON_ID, "
                + "LOSTCOMPETITOR_ID, "
                + "STARTDATEPRICEINCREASE, "
                + "UPDATEEVERY, "
                + "PREVIOUSPRICEINCREASE, "
                + "NEXTSCHEDULEPRICEINCREASE, "
                + "AGREEDPRICEINDEX_ID, "
                + "NOTAGREEDPRICEINDEX_ID, "
                + "ALLOWNOTAGREEDPRICELISTS, "
                + "PURCHASEORDER, "
                + "PURCHASEORDERVALUE, "
                + "PURCHASEORDEREXPIRATIONDATE, "
                + "ESTIMATEDWEEKLYSALES, "
                + "REMARK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP, "
                + "STATUS_ID, "
                + "CATEGORY, "
                + "MASTERAGREEMENT_ID, "
                + " CURRENCY_ID, "
                + "EMAIL, "
                + "TRANSACTIONTYPE_ID, "
                + "COMPLIANCYTEMPLATE_ID, "
                + "GARMENTSCONTRACT, "
                + " ALLOWNONCONTRACTPRODUCTS, "
                + "USEPRODSIZESURCHARGEPRICING, "
                + "SALESLEADEMPLOYEE_ID, "
                + "SALESEMPLOYEE2_ID, "
                + "SALESEMPLOYEE1PERCENTAGE, "
                + "SALESEMPLOYEE2PERCENTAGE, "
                + " PURCHASEORDERTYPE, "
                + "ALLOWNONCONTRACTEMBTEMP, "
                + "ALLOWNONCONTRACTWEARERFUNC, "
                + "BRANDED, "
                + "QUANTITYMANAGEMENT, "
                + "CONTRACTDOCUMENTURL) "
                + " values ( "
                + getParams(66)
                + " )";
    }

    public static String getSQLContractHasComponents() {

        // This fragment begins with "and", so it can only be appended after an existing where
        // clause. Each subquery correlates on CONTRACT.CONTRACT_ID, so the outer query must use
        // the table name CONTRACT unaliased; an alias would break the correlation. A contract
        // matches if at least one of the seven component or billing comment tables has a row for
        // it, and it is excluded only when all seven are empty for that id.
        String sql = "and (exists\n"
                + "        (select 1\n"
                + "           from contractcomponentgrmcharges g\n"
                + "          where g.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentgrmsettings gs\n"
                + "          where gs.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentbilling b\n"
                + "          where b.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentpayment p\n"
                + "          where p.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentmisc m\n"
                + "          where m.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentbgprotection bg\n"
                + "          where bg.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractbillingcomments bc\n"
                + "          where bc.contract_id = CONTRACT.CONTRACT_ID)) ";
        return sql;

    }

    /**
     * The update sets every column except CONTRACT_ID, which is 65 placeholders, followed by the
     * key in the where clause, so 66 parameters in all and the id is bound last. The set order
     * differs from the insert only in that CONTRACT_ID moves from first to last. Whatever code
     * binds these parameters must follow that order.
     */
    private static String getSQLUpdate() {
        return "update CONTRACT set "
                + "CODE = ?, "
                + "DESCRIPTION = ?, "
                + "CONTRACTTYPE_ID = ? , "
                + "USERGROUP_ID = ?, "
                + "CONTRACTDOCUMENT = ?, "
                + "SALESEMPLOYEE_ID = ?, "
                + "COMMISIONPAYABLESALES = ?, "
                + "ACCOUNTMANAGER_ID = ?, "
                + "COMMISIONPAYABLEACCMGR = ?, "
                + "CUSTOMER_LINK_ID = ?, "
                + "OWNER = ?, "
                + "ADDRESS_ID = ?, "
                + "COUNTRY_ID = ?, "
                + "CVRNUMBER = ?, "
                + "PHONENUMBER = ?, "
                + "SIGNDATE = ?, "
                + "STARTDATE = ?, "
                + "ENDDATE = ?, "
                + "DURATION = ?, "
                + "TERMOFNOTICE = ?, "
                + "TERMINATIONDATE = ?, "
                + "RENEGOTIATIONDATE = ?, "
                + "WARNPRICEINCREASE = ?, "
                + "WARNDAYSPRICEINCREASE = ?, "
                + "AUTEXTENSIONPERIOD = ?, "
                + "CONTACTPERSON_ID = ?, "
                + "CONTACTPERSONNAME = ?, "
                + "GAINREASON_ID = ?, "
                + "GAINCOMPETITOR_ID = ?, "
                + "LOSTREASON_ID = ?, "
                + "LOSTCOMPETITOR_ID = ?, "
                + "STARTDATEPRICEINCREASE = ?, "
                + "UPDATEEVERY = ?, "
                + "PREVIOUSPRICEINCREASE = ?, "
                + "NEXTSCHEDULEPRICEINCREASE = ?, "
                + "AGREEDPRICEINDEX_ID = ?, "
                + "NOTAGREEDPRICEINDEX_ID = ?, "
                + "ALLOWNOTAGREEDPRICELISTS = ?, "
                + "PURCHASEORDER = ?, "
                + "PURCHASEORDERVALUE = ?, "
                + "PURCHASEORDEREXPIRATIONDATE = ?, "
                + "ESTIMATEDWEEKLYSALES = ?, "
                + "REMARK = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?, "
                + "STATUS_ID = ?, "
                + "CATEGORY = ?, "
                + "MASTERAGREEMENT_ID = ?, "
                + "CURRENCY_ID = ?, "
                + "EMAIL = ?, "
                + "TRANSACTIONTYPE_ID = ?, "
                + " COMPLIANCYTEMPLATE_ID = ?, "
                + "GARMENTSCONTRACT = ?, "
                + "ALLOWNONCONTRACTPRODUCTS = ?, "
                + "USEPRODSIZESURCHARGEPRICING = ?, "
                + "SALESLEADEMPLOYEE_ID = ?, "
                + "SALESEMPLOYEE2_ID = ? , "
                + "SALESEMPLOYEE1PERCENTAGE = ?, "
                + "SALESEMPLOYEE2PERCENTAGE = ?, "
                + "PURCHASEORDERTYPE = ?, "
                + "ALLOWNONCONTRACTEMBTEMP = ?, "
                + " ALLOWNONCONTRACTWEARERFUNC = ?, "
                + "BRANDED = ?, "
                + "QUANTITYMANAGEMENT = ?, "
                + "CONTRACTDOCUMENTURL = ? " 
                + " where CONTRACT_ID = ? ";
    }

    /**
     * This deletes only the CONTRACT row. Rows in the contract component and billing comment
     * tables that reference the same CONTRACT_ID are not touched by this statement.
     */
    private static String getSQLDelete() {
        return "delete from CONTRACT where CONTRACT_ID = ? ";
    }

    /**
     * "for update" locks the selected row until the surrounding transaction commits or rolls back,
     * so other writers to this contract wait. This only has an effect if it runs inside a
     * transaction that then performs the update or delete. SYSTEMUSER_ID and TIMESTAMP are the
     * same columns the update writes, so the values read here show who last changed the row and
     * when.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACT where CONTRACT_ID = ? for update ";
    }
}
