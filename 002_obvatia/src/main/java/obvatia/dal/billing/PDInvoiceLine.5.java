package obvatia.dal.billing;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine { 

    private final String STORE_PRODUCT_LINE;
    
    private final String STORE_VAR_LINE;
    
    private final String STORE_EXCESS_AMOUNT_LINE;

    /**
     * Writes the common INVOICELINE row first, then the row of the subtype table that matches the
     * runtime class. The instanceof checks are independent, so a class matching more than one
     * would get more than one subtype write.
     */
    @Override
    public void store(PreparedStatement stmt, InvoiceLine po, long sysUserID) throws Exception {
        // stmt are prepared for InvoiceLine
        createOrStore(stmt, po, sysUserID, false);

        PreparedStatement stmt1 = null;

        // Only the subtype statement is closed here; the base statement stmt belongs to the
        // caller. Errors from the subtype write go to ExceptionHandlerServer and are not rethrown
        // from this block.
        try {
            if (po instanceof InvoiceLineProduct) {
                stmt1 = Transaction.getConnection().prepareStatement(STORE_PRODUCT_LINE);
                createOrStoreProductInfo(stmt1, po, sysUserID, false);
            }
            if (po instanceof InvoiceLineVarious) {
                stmt1 = Transaction.getConnection().prepareStatement(STORE_VAR_LINE);
                createOrStoreVarInfo(stmt1, po, sysUserID, false);
            }
            if (po instanceof InvoiceLineExcessAmount) {
                stmt1 = Transaction.getConnection().prepareStatement(STORE_EXCESS_AMOUNT_LINE);
                createOrStoreExcessAmountInfo(stmt1, po, sysUserID, false);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
        }
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("invoiceHeader")) {
            return "A.INVOICEHEADER_ID";
        }
        if (property.equals("subjectToMinimum")) {
            return "A.SUBJECTTOMINIMUM";
        }
        if (property.equals("invoiceLineType")) {
            return "D.TYPE";
        }
        if (property.equals("invoiceLine_id")) {
            return "A.INVOICELINE_ID";
        }
        if (property.equals("code")) {
            return "A.CODE";
        }
        if (property.equals("extend")) {
            return "A.EXTEND";
        }
        if (property.equals("taxGroup")) {
            return "A.TAXGROUPCODE";
        }
        if (property.equals("taxType")) {
            return "A.TAXTYPE";
        }
        if (property.equals("invoiceLineType_id")) {
            return "A.INVOICELINETYPE_ID";
        }
        if (property.equals("invoiceLineSubType")) {
            return "A.INVOICELINESUBTYPE";
        }
        if (property.equals("invoicecustomer_link_id")) {
            return "ilea.invoicecustomer_link_id";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    public int getMaxLineNumber(long invoiceHeaderID, int minStartRange, int maxStartRange) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select max(LINENUMBER) from INVOICELINE " +
                    " WHERE LINENUMBER >= " + String.valueOf(minStartRange) +
                    " AND LINENUMBER < " + String.valueOf(maxStartRange) +
                    " and INVOICEHEADER_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                int nextVal = rs.getInt(1);
                // A maximum of maxStartRange - 1 means the range is full, because the next number
                // would fall outside it.
                if (nextVal == maxStartRange - 1) {
                    String serverMessage = getServerResourceBundle().getString("msgInvoice_line_cannot");
                    String serverParam = getServerResourceBundle().getString("msgMaximum_possible");
                    throw new SeqNextValFailure(serverMessage, serverParam);
                }
                // A value of 0 covers both NULL and no rows. As a result, the first line in a
                // range is numbered minStartRange + 1, never minStartRange itself.
                if (nextVal != 0) {
                    return ++nextVal;
                } else {
                    return ++minStartRange;
                }
            } else {
                return ++minStartRange;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // -1 is returned only after the handler has dealt with the exception without
            // rethrowing it.
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        InvoiceLineType invoiceLineType = null;
        try {
            stmt = con.prepareStatement("select INVOICELINETYPE_ID from INVOICELINE where INVOICELINE_ID = ? ");
            stmt.setLong(1, invoiceLineID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                invoiceLineType = new InvoiceLineType(rs.getLong(1));
                genericLoadInfo(invoiceLineType);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return invoiceLineType;
    }
    
    @Override
    public double getSumOfInvoiceLineAmounts(SelectionCriteria sc) throws ServerArchipelException {
        return getSumAmount("A.AMOUNT", "INVOICELINE A", sc);
    }

	@Override
	public void updateAmount(long invoiceLineID, double amount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("UPDATE INVOICELINE SET AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE INVOICELINE.INVOICELINE_ID = ? ");

			stmt.setDouble(1, amount);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp (System.currentTimeMillis()));
			stmt.setLong(4, invoiceLineID);
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
        
        @Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge) throws ServerArchipelException
	{
	    updateAmountForSpecialChargeInvoiceLine(invoiceLineVarious, custSpecialCharge, 0) ;
	}
        
        @Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge, int roundTotalAmntInvoice) 
                throws ServerArchipelException
	{
            updateAmountForSpecialChargeInvoiceLine(invoiceLineVarious, custSpecialCharge, roundTotalAmntInvoice, null) ;
        }
        
    @Override
    public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge, int roundTotalAmntInvoice, GenericSpecialChargePrice currentPrice)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Reads the currency decimals before the try block, so an incomplete header fails here
        // rather than through the handler.
        int decimals = invoiceLineVarious.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals();

        try {
            String sqlStatement;
            double overAmount = 0;
            sqlStatement = " SELECT SUM(A.AMOUNT) FROM INVOICELINE A, SPECIALCHARGEPERINVLINE  "
                    + "where SPECIALCHARGEPERINVLINE.INVOICELINE_ID = A.INVOICELINE_ID AND "
                    + " SPECIALCHARGEPERINVLINE.SPECIALCHARGECODE = ? AND A.INVOICEHEADER_ID = ? "
                    + "AND A.EXTEND = 'Y' ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, invoiceLineVarious.getCode());
            stmt.setLong(2, invoiceLineVarious.getInvoiceHeader().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                overAmount = rs.getDouble(1);
            }
            
            // A roundTotalAmntInvoice value of 3 rounds to whole units; any other value rounds to
            // the currency decimals. For example, 10 percent of 250.456 with 2 decimals gives
            // 25.05, and with mode 3 gives 25.
            double amount = roundTotalAmntInvoice == 3 ? ABSUtil.round(invoiceLineVarious.getPercentage() * overAmount / 100, 0) : ABSUtil.round(invoiceLineVarious.getPercentage() * overAmount / 100, decimals);
            double spcMinAmount = 0, spcMaxAmount=0;	
            // A price of -999.0 means no value is set for that bound, so the charge's own bound is
            // used. A price that does carry a bound also switches on hasMinim or hasMaxim on the
            // passed SpecialCharge, which changes that object for later callers.
            if(currentPrice!=null){
		if (currentPrice.getMinimumAmount() != -999.0){
                    spcMinAmount = currentPrice.getMinimumAmount();
                    custSpecialCharge.setHasMinim(true);
		}
		else{
                    spcMinAmount = custSpecialCharge.getMinimumAmount();
		}	
				
                if (currentPrice.getMaximumAmount() != -999.0){
                    spcMaxAmount = currentPrice.getMaximumAmount();
                    custSpecialCharge.setHasMaxim(true);
                }
                else{
                    spcMaxAmount = custSpecialCharge.getMaximumAmount();
                }							
            }else{
                // Without a current price, a bound applies only when the charge already has it
                // enabled; otherwise it stays 0.
                if (custSpecialCharge.isHasMinim())
                    spcMinAmount = custSpecialCharge.getMinimumAmount();
                if (custSpecialCharge.isHasMaxim())
                   spcMaxAmount = custSpecialCharge.getMaximumAmount();
            }
            // The minimum is applied only when there is a base amount. For example, a computed
            // amount of 25.05 with a minimum of 30 becomes 30.
            if (custSpecialCharge.isHasMinim() && amount < spcMinAmount && overAmount != 0){
                    amount = spcMinAmount;
            }
	
            // The maximum is applied only when it is greater than the minimum, so a maximum of 0
            // or a maximum below the minimum is ignored and the minimum wins.
            if (custSpecialCharge.isHasMaxim() && amount > spcMaxAmount && spcMaxAmount > spcMinAmount && overAmount != 0){ 
                    amount = spcMaxAmount;
            }
		
            // if the overamount is zero then delete the invoice line.
            if (overAmount == 0) {
                // The method returns right after the delete, so OVERAMOUNT and AMOUNT are not
                // written and the in-memory amount is left unchanged.
                sqlStatement = "DELETE INVOICELINE WHERE INVOICELINE.INVOICELINE_ID = ? ";
                DbUtils.close(stmt);
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, invoiceLineVarious.getID());
                stmt.execute();
                return;
            }

			// update invoice line various
            DbUtils.close(stmt);
            sqlStatement = "UPDATE INVOICELINEVARIOUS SET INVOICELINEVARIOUS.SYSTEMUSER_ID = ?, "
                    + " INVOICELINEVARIOUS.TIMESTAMP = ?, INVOICELINEVARIOUS.OVERAMOUNT = ? "
                    + " WHERE INVOICELINEVARIOUS.INVOICELINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setDouble(3, overAmount);
            stmt.setLong(4, invoiceLineVarious.getID());
            stmt.execute();

            DbUtils.close(stmt);
            sqlStatement = "UPDATE INVOICELINE SET INVOICELINE.SYSTEMUSER_ID = ?, "
                    + " INVOICELINE.TIMESTAMP = ?, INVOICELINE.AMOUNT = ? "
                    + " WHERE INVOICELINE.INVOICELINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setDouble(3, amount);
            stmt.setLong(4, invoiceLineVarious.getID());
            stmt.execute();
            // Keeps the passed object in step with the row that was just written.
            invoiceLineVarious.setAmount(amount);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public InvoiceLineVarious getSpecialChargeInvoiceLine(String specialChargeCode, long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " SELECT A.INVOICELINE_ID, B.PERCENTAGE  " +
                        "FROM INVOICELINE A, INVOICELINETYPE, INVOICELINEVARIOUS B  " +
                        "where A.CODE = ? AND A.INVOICELINETYPE_ID = INVOICELINETYPE.INVOICELINETYPE_ID  " +
                        " AND INVOICELINETYPE.TYPE = ? " +
                        "AND A.INVOICEHEADER_ID = ?  " +
                        " and B.INVOICELINE_ID = A.INVOICELINE_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, specialChargeCode);
            stmt.setInt(2, 16);
            stmt.setLong(3, invoiceHeaderID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                InvoiceLineVarious ilv = new InvoiceLineVarious(rs.getLong(1));

                // After loadInfo, the code is set from the argument because that is the value the
                // query matched on.
                loadInfo(ilv);
                genericLoadInfo(ilv.getInvoiceLineType());
                ilv.setCode(specialChargeCode);
                return ilv;
            } else {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
        
    @Override
    public ArrayList getSoilCountInvLines(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {

            String sqlStatement = "select INVLINE.LINENUMBER, INVLINEPROD.PRODUCT_LINK_ID, " +
                    "INVLINEPROD.SIZEDEFINITION_LINK_ID, INVLINEPROD.FINISHINGMETHOD_ID, " +
                    "INVLINEPROD.INVENTORYQTY, INVLINEPROD.DELAYEDEVENEXCHANGE " +
                    "from INVOICELINE INVLINE, INVOICELINEPRODUCT INVLINEPROD " +

                    "where INVLINE.INVOICEHEADER_ID = ? and INVLINE.INVOICELINETYPE_ID = 1 and " +
                    "INVLINE.INVOICELINE_ID = INVLINEPROD.INVOICELINE_ID and INVLINEPROD.BILLINGMETHOD != 0 " +
                    "and INVLINEPROD.SOILCOUNTMETHOD in (1, 3) " +

                    "union all " +

                    "select INVLINE.LINENUMBER, INVLINEPROD.PRODUCT_LINK_ID, " +
                    "INVLINEPROD.SIZEDEFINITION_LINK_ID, INVLINEPROD.FINISHINGMETHOD_ID, " +
                    "INVLINEPROD.INVENTORYQTY, INVLINEPROD.DELAYEDEVENEXCHANGE " +
                    "from INVOICELINE INVLINE, INVOICELINEPRODUCT INVLINEPROD " +

                    "where INVLINE.INVOICEHEADER_ID = ? and INVLINE.INVOICELINETYPE_ID = 2 and " +
                    "INVLINE.INVOICELINE_ID = INVLINEPROD.INVOICELINE_ID and INVLINEPROD.BILLINGMETHOD != 0 " +
                    "and INVLINEPROD.SOILCOUNTMETHOD in (1, 3) and not exists " +
                    "(select * from INVOICELINE INVLINE1, INVOICELINEPRODUCT INVLINEPROD1 " +
                    "where INVLINE1.INVOICEHEADER_ID = ? and INVLINE1.INVOICELINETYPE_ID = 1 and " +
                    "INVLINE1.INVOICELINE_ID = INVLINEPROD1.INVOICELINE_ID and INVLINEPROD1.BILLINGMETHOD != 0 " +
                    "and INVLINEPROD1.PRODUCT_LINK_ID = INVLINEPROD.PRODUCT_LINK_ID and " +
                    "INVLINEPROD1.SIZEDEFINITION_LINK_ID = INVLINEPROD.SIZEDEFINITION_LINK_ID and " +
                    "INVLINEPROD1.FINISHINGMETHOD_ID = INVLINEPROD.FINISHINGMETHOD_ID and INVLINEPROD.SOILCOUNTMETHOD in (1, 3) )" +
                    "order by 2, 4, 3";

            // The invoice header id fills three placeholders: one in each union branch and one in
            // the NOT EXISTS subquery.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);
            stmt.setLong(2, invoiceHeaderID);
            stmt.setLong(3, invoiceHeaderID);

            rs = stmt.executeQuery();

            // getFetchSize is only a sizing hint; the list grows as rows are added. Results are
            // ordered by product, then finishing method, then size.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                InvoiceLineProduct invLineProduct = new InvoiceLineProduct();
                invLineProduct.setLineNumber(rs.getInt(1));
                invLineProduct.setProduct(new Product(rs.getLong(2)));
                invLineProduct.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
                invLineProduct.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
                invLineProduct.setInventoryQty(rs.getDouble(5));
                invLineProduct.setDelayedEvenExchange(rs.getInt(6));

                al.add(invLineProduct);
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Returns null rather than an empty list after a handled error, so callers must check
            // for both.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    @Override
    public double getSumOfAmountsOrAdjustments(long invoiceHeaderID) throws ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        // Restricts the sum to extended lines of one invoice whose type id differs from 14.
        sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeaderID), 9);
        sc.addCondition("extend", 1, "Y", 9);
        sc.addCondition("invoiceLineType_id", 2, Integer.valueOf(14), 9);

        return getSumOfAmountsOrAdjustments(sc);
    }

    /*
     * the sum is calculated using the amount or adjusted amount of the invoice lines.
     * if the invoice line has been adjusted (or its amount is zero) the adjusted amount (ADJUSTEDAMOUNT) is used,
     * otherwise the amount (AMOUNT) is used.
     */
    
    @Override
    public double getSumOfAmountsOrAdjustments(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        double totalAmounts = 0;

        try {

            // The two queries cover disjoint sets of rows. The first takes ADJUSTEDAMOUNT where
            // AMOUNT is 0 or an adjustment reason exists. The second takes AMOUNT where AMOUNT is
            // non-zero and there is no reason, with nvl treating a null reason as 0. Each row is
            // therefore counted once.
            String sqlStatement = " select SUM(A.ADJUSTEDAMOUNT) from INVOICELINE A WHERE 0 = 0 ";

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement += "AND" + sqlWhere;
            }
			
            stmt = con.prepareStatement(sqlStatement + " AND ( A.AMOUNT = 0 OR A.adjustmentreason_id is not null) ");

			// The bind variables are applied again to each new statement because they are not
			// carried over between statements.
			if (sc != null){
				doBindVariables(stmt, sc);
			}
            rs = stmt.executeQuery();

            // SUM over no rows gives NULL, which getDouble reads as 0.
            if (rs.next()) {
                totalAmounts = rs.getDouble(1);
            }
            rs.close();
            stmt.close();


            sqlStatement = " select SUM(A.AMOUNT) from INVOICELINE A WHERE 0 = 0 ";
            if (sqlWhere != null) {
                sqlStatement += "AND" + sqlWhere;
            }

			stmt = con.prepareStatement(sqlStatement + " AND A.AMOUNT != 0 AND nvl(A.adjustmentreason_id, 0) = 0 ");
		
			if (sc != null){
				doBindVariables(stmt, sc);
			}
            rs = stmt.executeQuery();

            if (rs.next()) {
                totalAmounts += rs.getDouble(1);
            }
            return totalAmounts;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0.0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
      
    @Override
    public boolean shouldAddMinInvAmountLine(double minInvoiceAmountPerCustomer, InvoiceLine invoiceLine, boolean isCalledForDelete) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        String sqlStatement = "";

        try {
            double totalAmount = 0;                  
                                                            
            sqlStatement = " select SUM(IL.AMOUNT) from INVOICELINE IL "
                            + "WHERE  IL.INVOICEHEADER_ID = ? AND IL.SUBJECTTOMINIMUM = 'Y' "
                            + "and  IL.EXTEND = 'Y' ";

            // Lines with an id of 0 or less have no stored row yet, so there is nothing to exclude
            // and only one placeholder is bound.
            if (invoiceLine.getID() > 0) {
                sqlStatement += " AND IL.INVOICELINE_ID <> ? ";
            }
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, invoiceLine.getInvoiceHeader().getID());
            if (invoiceLine.getID() > 0) {
                stmt.setLong(2, invoiceLine.getID());
            }
            rs = stmt.executeQuery();

            if (rs.next()) {
                totalAmount = rs.getDouble(1);
            }

            if (invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc() && !isCalledForDelete) {
                totalAmount += invoiceLine.getAmount();
            }

            // A negative total, such as one made up mostly of credits, never triggers the minimum
            // line.
            if (totalAmount < 0 || totalAmount >= minInvoiceAmountPerCustomer) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {

            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Sums only upward adjustments: lines with a reason whose adjusted amount exceeds the
            // original, on extended lines whose type id is not 14. For example, an AMOUNT of 80
            // adjusted to 100 adds 20, while a line adjusted down adds nothing.
            stmt = con.prepareStatement(" select SUM(IL.ADJUSTEDAMOUNT-IL.AMOUNT) from INVOICELINE IL " +
                    "WHERE  IL.INVOICEHEADER_ID = ? AND IL.adjustmentreason_id is not null " +
                    "and  IL.ADJUSTEDAMOUNT-IL.AMOUNT > 0 and IL.EXTEND = 'Y'   AND IL.INVOICELINETYPE_ID != " + String.valueOf(14));

            stmt.setLong(1, invoiceHeaderID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0.0;
            }
            return rs.getDouble(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0.0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
