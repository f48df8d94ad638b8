package obvatia.dal.contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> 
        implements IPDContractCustomer {

    /**
     * Lists, for each customer on the contract product, whether that customer's product list rows
     * match the product's miscellaneous attributes. The result has one entry per customer, and
     * customers with no joined rows are absent. On any exception the error is passed to
     * ExceptionHandlerServer and null is returned, not an empty list, so callers must check for
     * null.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractProductID)
            throws ServerArchipelException {
        // The connection belongs to Transaction, so only the result set and statement are closed
        // in finally.
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            String sqlStatement= (
                    "  select CC.CUSTOMER_LINK_ID, \n" +
                    "        (select C.CUSTOMERNUMBER \n" +
                    "           from CUSTOMER C \n" +
                    "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
                    "        (select C.NAME \n" +
                    "           from CUSTOMER C \n" +
                    "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
                    "        sum(DECODE(CA.INTERNALNAME, \n" +
                    "                   'txtCode', \n" +
                    "                   DECODE(PLPC.CUSTOMCODE, CPM.CUSTOMCODE, 1, 0), \n" +
                    "                   'txtDescription', \n" +
                    "                   DECODE(PLPC.CUSTOMDESCRIPTION, CPM.CUSTOMDESCRIPTION, 1, 0), \n" +
                    "                   'dfEANNumber', \n" +
                    "                   DECODE(PLPC.EANNUMBER, CPM.EANNUMBER, 1, 0), \n" +
                    "                   'txtNANNumber', \n" +
                    "                   DECODE(PLPC.NANNUMBER, CPM.NANNUMBER, 1, 0), \n" +
                    "                   'srfSalesPerson', \n" +
                    "                   DECODE(PLPC.SALESEMPLOYEE_ID, CPM.SALESEMPLOYEE_ID, 1, 0), \n" +
                    "                   'srfSalesEmployee2', \n" +
                    "                   DECODE(PLPC.SALESEMPLOYEE2_ID, CPM.SALESEMPLOYEE2_ID, 1, 0), \n" +
                    "                   'cbCommissionPayable', \n" +
                    "                   DECODE(PLPC.COMMISSIONPAYABLE, CPM.COMMISSIONPAYABLE, 1, 0), \n" +
                    "                   'cmbPurchaseOrderNumber', \n" +
                    "                   DECODE(PLPC.CONTRACTPURCHASEORDER_ID, CPM.CONTRACTPURCHASEORDER_ID, 1, 0), \n" +
                    "                   'cmbPurchaseOrderLine', \n" +
                    "                   DECODE(PLPC.CONTRACTPURCHASEORDERLINE_ID, CPM.CONTRACTPURCHASEORDERLINE_ID, 1, 0), \n" +
                    "                   'cmbGainReason', \n" +
                    "                   DECODE(PLPC.GAINREASON_ID, CPM.GAINREASON_ID, 1, 0), \n" +
                    "                   'cmbGainCompetitor', \n" +
                    "                   DECODE(PLPC.GAINCOMPETITOR_ID, CPM.GAINCOMPETITOR_ID, 1, 0), \n" +
                    "                   'cmbLostReason', \n" +
                    "                   DECODE(PLPC.LOSTREASON_ID, CPM.LOSTREASON_ID, 1, 0), \n" +
                    "                   'cmbLostCompetitor', \n" +
                    "                   DECODE(PLPC.LOSTCOMPETITOR_ID, CPM.LOSTCOMPETITOR_ID, 1, 0), \n" +
                    "                   'txtRemark', \n" +
                    "                   DECODE(PLPC.REMARK, CPM.REMARK, 1, 0), \n" +
                    "                   0)), \n" +
                    "        count(1) \n" +
                    "   from CONTRACTCUSTOMER          CC, \n" +
                    "        COMPLIANCYGROUPATTRIBUTES CGA, \n" +
                    "        CONTRACTATTRIBUTE         CA, \n" +
                    "        CONTRACTPRODUCT           CP \n" +
                    "   left outer join CONTRACTPRODUCTMISCELLANEOUS CPM \n" +
                    "     on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID, \n" +
                    "  PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n" +
                    "  where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n" +
                    "    and CGA.CONTRACT_ID = CC.CONTRACT_ID \n" +
                    "    and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n" +
                    "    and CP.CONTRACT_ID = CC.CONTRACT_ID \n" +
                    "    and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
                    "    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
                    "    and CA.GROUPNUMBER = ? \n" +
                    "    and CP.CONTRACTPRODUCT_ID = ? \n" +
                    "  group by CC.CUSTOMER_LINK_ID \n");
            
            // Each joined row pairs one attribute of the group with one product list row. The sum
            // adds 1 for a matching field and 0 otherwise, and count(1) counts every pair. With 3
            // attributes and 2 list rows, count is 6 and the customer complies only if the sum is
            // also 6. DECODE treats two nulls as equal, so a field that is empty on both sides
            // counts as a match. An attribute in the group with an internal name not listed falls
            // to the default 0, so it always makes the customer non-compliant.
            stmt=con.prepareStatement(sqlStatement);
            int index=1;
            // attribute group number of the miscellaneous attributes
            stmt.setInt(index++, 13);
            stmt.setLong(index++,contractProductID);
            rs=stmt.executeQuery();
            while(rs.next()){
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                int i=1;
                // Columns are read by position, so their order must follow the select list.
                // CUSTOMERNUMBER is read with getLong, which gives 0 when the value is null.
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                // The fifth column is count(1). Reading it with i and not i++ is fine because it
                // is the last column.
                dto.setMiscellaneousGroup(sumCompliancy==rs.getInt(i));
                list.add(dto);
            }
            return list;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }
    }
    
    /**
     * Lists, per customer, whether the image care value on every product list row of the contract
     * product equals the contract value. The flag is also false when the customer has any image
     * care price of its own. Errors return null after handling, and only SQLException is caught
     * here.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractProductID)
                throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            String sqlStatement=
               " select CC.CUSTOMER_LINK_ID, "
             +" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, "
             +" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, "
             +" sum(DECODE(PLPC.IMAGECARE, CPIC.IMAGECARE, 1, 0)), "
             +" count(1), "
             +" count(CICP.PRICE) "
             +" from CONTRACTCUSTOMER          CC, "
             +"      CONTRACTPRODUCTPLPC       CPLPC, "
             +"      CONTRACTPRODUCTIMAGECARE  CPIC, "
             +"      PRODUCTLISTPERCUSTOMER    PLPC "
 	+"      left outer join CUSTOMERIMAGECAREPRICE CICP "
 	+"                 on CICP.CUSTOMER_ID = PLPC.CUSTOMER_ID "
 	+"                 and CICP.PRODUCT_ID = PLPC.PRODUCT_ID "
 	+"                 and CICP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
 	+" where CPLPC.CONTRACTPRODUCT_ID = CPIC.CONTRACTPRODUCT_ID "
 	+" and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
 	+" and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "
 	+" and CPLPC.CONTRACTPRODUCT_ID = ? "
        +" group by CC.CUSTOMER_LINK_ID";
            // count(CICP.PRICE) skips the nulls produced by the left join, so it counts only real
            // customer image care prices for the customer's products and sizes.
            stmt=con.prepareStatement(sqlStatement);
            stmt.setLong(1,contractProductID);
            rs=stmt.executeQuery();
            while(rs.next()){
                int i=1;
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                int countCompliancy = rs.getInt(i++);
                int customerImageCarePrices=rs.getInt(i);
                // The flag is true only when every row matched, for example sum 4 and count 4, and
                // the customer has no prices. A customer with matching rows but one price of its
                // own gets false.
                dto.setPlpcImageCareField(sumCompliancy == countCompliancy?customerImageCarePrices==0:false);
                list.add(dto);
            }
            return list;
        } catch (SQLException se) {
            ExceptionHandlerServer.handle(se);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }        
    }
    
    /**
     * Lists, per customer, whether budget protection on every product list row matches the
     * contract product. The flag is also false when the customer has budget protection prices of
     * its own. Errors return null after handling.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID)
                throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            String sqlStatement=
					  " select CC.CUSTOMER_LINK_ID, "
					 +" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, "
					 +" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME,"
					 +" sum(DECODE("
					 +"      DECODE(PLPCBP.MMPSPECIFICPERCENTAGE, CPBP.MMPSPECIFICPERCENTAGE, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTSETUP, CPBP.GARMENTSETUP, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTMAINTENANCE, CPBP.GARMENTMAINTENANCE, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTLOSS, CPBP.GARMENTLOSS, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTREPAIR, CPBP.GARMENTREPAIR, 1, 0),"
					 +"      5, 1, 0)),"
					 +"      count(1),"
					 +"      count(CBPP.PRICE)"
					 +"  from CONTRACTCUSTOMER            CC,"
					 +"       CONTRACTPRODUCTPLPC         CPLPC,"
					 +"       CONTRACTPRODUCTBGPROTECTION CPBP,"
					 +"       PRODUCTLISTPERCUSTOMER      PLPC"
	+"       left outer join CUSTOMERBGPROTECTIONPRICE CBPP  "
					+"\t\t\t\t\ton CBPP.CUSTOMER_ID = PLPC.CUSTOMER_ID  "
					+"\t\t\t\t\tand CBPP.PRODUCT_ID = PLPC.PRODUCT_ID "
					+"\t\t\t\t\tand CBPP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID  "
					+"\t\t\tleft outer join PLPCBUDGETPROTECTION PLPCBP  "
					+"\t\t\ton PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
					+" where CPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID "
					+"      and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID   "
					+"\t\tand CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID   "
					+"\t\tand CPLPC.CONTRACTPRODUCT_ID = ? "
            +" group by CC.CUSTOMER_LINK_ID";
            // The inner DECODEs compare five fields and add up to 5. The outer DECODE turns a row
            // into 1 only when all five match, so for 3 rows with one field off the sum is 2
            // against a count of 3. A product list row without a PLPCBUDGETPROTECTION record
            // yields nulls, and these match only fields that are also null on the contract side.
            stmt=con.prepareStatement(sqlStatement);
            stmt.setLong(1,contractProductID);
            rs=stmt.executeQuery();
            while(rs.next()){
                int i=1;
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                int countCompliancy = rs.getInt(i++);
                int customerBGPrices=rs.getInt(i);
                // The flag is true only when sum equals count and count(CBPP.PRICE) is 0.
                dto.setPlpcBudgetProtectionField(sumCompliancy == countCompliancy?customerBGPrices==0:false);
                list.add(dto);
            }
            return list;
        } catch (SQLException se) {
            ExceptionHandlerServer.handle(se);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }        
    }

    /**
     * Lists, per customer, whether the product list rows match the product's additional billing
     * attributes. It uses the same sum-against-count rule as the miscellaneous check, and errors
     * return null after handling.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID)
            throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            String sqlStatement=
            "  select CC.CUSTOMER_LINK_ID,\n" +
" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
            "       sum(DECODE(CA.INTERNALNAME,\n" +
            "                  'cmbSeasonType',\n" +
            "                  DECODE(PLPC.SEASONTYPE_ID, CPBA.SEASONTYPE_ID, 1, 0),\n" +
            "                  'cmbSeasonalRent',\n" +
            "                  DECODE(PLPC.SEASONALRENT, CPBA.SEASONALRENT, 1, 0),\n" +
            "                  'cbChargeRentInactive',\n" +
            "                  DECODE(PLPC.CHARGERENTINACTIVESEASON, CPBA.CHARGEWASHINACTIVESEASON, 1, 0),\n" +
            "                  'cbrbSystematicReplacement',\n" +
            "                  DECODE(PLPC.SRCMETHOD, CPBA.SRCMETHOD, 1, 0),\n" +
            "                  'dfPercOfSoilCount',\n" +
            "                  DECODE(PLPC.SRCPERCENTAGESOILCOUNT, CPBA.SRCPERCENTAGESOILCOUNT, 1, 0),\n" +
            "                  'dfPercOfCircInv',\n" +
            "                  DECODE(PLPC.SRCPERCENTAGEINVENTORY, CPBA.SRCPERCENTAGEINVENTORY, 1, 0),\n" +
            "                  'dfPercOfBilledQty',\n" +
            "                  DECODE(PLPC.SRCPERCENTAGEBILLEDQTY, CPBA.SRCPERCENTAGEBILLEDQTY, 1, 0),\n" +
            "                  'cmbCalculateEvery',\n" +
            "                  DECODE(PLPC.SRCFREQUENCY, CPBA.SRCFREQUENCY, 1, 0),\n" +
            "                  'cbSRCChargeRent',\n" +
            "                  DECODE(PLPC.SRCCHARGERENT, CPBA.SRCCHARGERENT, 1, 0),\n" +
            "                  'cbShowFOCInv',\n" +
            "                  DECODE(PLPC.SHOWFOCRENTONINVOICE, CPBA.SHOWFOCRENTONINVOICE, 1, 0),\n" +
            "                  'cbResetRvUponReissue',\n" +
            "                  DECODE(PLPC.RESETRVUPONREISSUE, CPBA.RESETRVUPONREISSUE, 1, 0),\n" +
            "                  'cbDeliverReplaceQty',\n" +
            "                  DECODE(PLPC.DELIVERREPLACEMENTQTY, CPBA.DELIVERREPLACEMENTQTY, 1, 0),\n " +
            "\t\t\t\t\t\t\t\t 'cmbResidualValueScheme', \n" +
            "                  DECODE(PLPC.RESIDUALVALUESCHEME_ID, CPBA.RESIDUALVALUESCHEME_ID, 1, 0), \n" +
            "                  0)),\n" +
            "       count(1)\n" +
            "  from CONTRACTCUSTOMER          CC,\n" +
            "       COMPLIANCYGROUPATTRIBUTES CGA,\n" +
            "       CONTRACTATTRIBUTE         CA,\n" +
            "       CONTRACTPRODUCT           CP left outer join CONTRACTPRODUCTBILLING CPB on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID \n" +
            "       left outer join CONTRACTPRODUCTADDBILLING CPBA on CP.CONTRACTPRODUCT_ID = CPBA.CONTRACTPRODUCT_ID, \n" +
            "       PRODUCTLISTPERCUSTOMER    PLPC,\n" +
            "       CONTRACTPRODUCTPLPC       CPLPC\n" +
            " where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" +
            "   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" +
            "   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" +
            "   and CP.CONTRACT_ID = CC.CONTRACT_ID\n" +
            "   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
            "   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" +
            "   and CA.GROUPNUMBER = ?\n" +
            "   and CP.CONTRACTPRODUCT_ID = ?\n" +
            "   and CA.SEQUENCENUMBER > ? "+
            " group by CC.CUSTOMER_LINK_ID\n"
            ;
            
            // The three parameters are bound in the order of the placeholders: group number,
            // contract product, then sequence number. Changing the query's placeholder order means
            // changing this order as well.
            stmt=con.prepareStatement(sqlStatement);
            int index=1;
            // attribute group number of the billing attributes
            stmt.setInt(index++, 10);
            stmt.setLong(index++,contractProductID);
            // only the billing attributes after this sequence number are compared
            stmt.setInt(index++, 18);
            rs=stmt.executeQuery();
            while(rs.next()){
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                int i=1;
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                // The customer complies only if every attribute and row pair matched. An attribute
                // after the sequence limit whose name is not listed always adds 0 and breaks
                // compliance.
                dto.setBillingGroup(sumCompliancy==rs.getInt(i));
                list.add(dto);
            }
            return list;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }
    }

    /**
     * Returns the contract's customers that are offered for the contract product, ordered by
     * customer number. Errors return null after handling.
     */
    @Override
    public ArrayList<ContractCustomer> getAvailableContractCustomersForAddingProduct(long contractID, long contractProductID, 
            boolean restrictToCustomersWithBrands) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractCustomer> contractCustomers = new ArrayList<>();
        // The current date is taken once, so both date parameters use the same value even if the
        // query starts at midnight.
        Date currentDate=new Date(System.currentTimeMillis());
                    
        try {
            // Columns are read by position below, so this select order must not change.
            // CUSTOMERNUMBER is named because the order by clause uses that alias.
            String sqlStatement="select CC.CONTRACTCUSTOMER_ID, "
							+"\t\t\t\tCC.CUSTOMER_LINK_ID, "
							+" \t\t\t(select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, "
							+" \t\t\t(select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID), "
							+" \t\t\tCC.ENDDATE, "
							+"\t\t\t\tCC.STARTDATE "
                +getPartialSQLForAddContractProdToCust(restrictToCustomersWithBrands);
            sqlStatement+="\torder by CUSTOMERNUMBER";
                
            // Bind order: contract, current date twice, then contract product. These must line up
            // with the placeholders returned by getPartialSQLForAddContractProdToCust for the same
            // flag.
            stmt = con.prepareStatement(sqlStatement);
            int index=1;
            stmt.setLong(index++, contractID);
            stmt.setDate(index++, currentDate);
            stmt.setDate(index++, currentDate);
            stmt.setLong(index++, contractProductID);
            
            // The extra contract product parameter is bound only when restricting to customers
            // with brands. Otherwise the placeholder count would not match the statement.
            if (restrictToCustomersWithBrands){
                stmt.setLong(index++, contractProductID);
            }
            
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The index is reused from parameter binding, so it must be reset to 1 before
                // reading each row.
                index=1;
                ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
                cc.setCustomer(new Customer(rs.getLong(index++)));
                cc.getCustomer().setNumber(rs.getLong(index++));
                cc.getCustomer().setName(rs.getString(index++));
                cc.setEndDateCustomerContract(rs.getDate(index++));
                cc.setStartDateCustomerContract(rs.getDate(index++));
                contractCustomers.add(cc);
            }
            return contractCustomers;
        } catch (Exception se) {
            ExceptionHandlerServer.handle(se);
            return null;            
        }finally{
            DbUtils.close(rs, stmt);
        }
    }

}
