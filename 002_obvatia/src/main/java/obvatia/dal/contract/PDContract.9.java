package obvatia.dal.contract;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("serial")
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract {

    private IPDDialogFlexFields pdDialogFlexFields;

    @Override
    public boolean isContractUsingSurchargePricing(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = "";

        try {
            // CONTRACT is joined to CUSTOMER only through CUSTOMER_LINK by name and
            // PRODUCTLISTPERCUSTOMER by customer, so the row taken is the first one the database
            // returns; rownum <= 1 keeps at most one.
            String sqlStatement = "select CON.USEPRODSIZESURCHARGEPRICING\n"
                    + "from CUSTOMER C,\n"
                    + "CUSTOMER_LINK CL,\n"
                    + "CONTRACT CON,\n"
                    + "PRODUCTLISTPERCUSTOMER PLPC\n"
                    + "where CON.OWNER = CL.NAME\n"
                    + "and PLPC.CUSTOMER_ID = C.CUSTOMER_ID\n"
                    + "and C.CUSTOMERNUMBER = ?\n"
                    + "and rownum <= 1";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getString(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Any value other than "Y", including no row, null or a handled exception, yields false.
        if ("Y".equals(result)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isContractAllowNonContractProducts(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = "";

        try {
                        // Only rows already filtered to 'Y' are selected, so any active contract
                        // link for the customer link makes the result true.
                        String sqlStatement = "    select c.allownoncontractproducts\n"
                                            + "                      from CONTRACTCUSTOMER CC   \n"
                                            + "                              join CONTRACT C   \n"
                                            + "                                on CC.CONTRACT_ID = C.CONTRACT_ID   \n"
                                            + "                             where CC.CUSTOMER_LINK_ID = ? \n"
                                            + "                               and c.allownoncontractproducts = 'Y'  \n"
                                            + "                               and sysdate between CC.STARTDATE and CC.ENDDATE ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getString(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        if ("Y".equals(result)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isContractNotAllowNonContractEmbTemp(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        // Counts contracts linked to the customer link that forbid non-contract
                        // emblem templates and are active by link dates, contract dates,
                        // termination date and status code 20 or 30.
                        String sqlStatement = "    select count(1) \n"
                                            + "                      from CONTRACTCUSTOMER CC   \n"
                                            + "                              join CONTRACT C   \n"
                                            + "                                on CC.CONTRACT_ID = C.CONTRACT_ID   \n"
                                            + "                             where CC.CUSTOMER_LINK_ID = ? \n"
                                            + "                               and C.ALLOWNONCONTRACTEMBTEMP = 'N'  \n"
                                            + " \t\t\t\t\t\t\t\t\t\t\t\t\t\t\tand SYSDATE between CC.STARTDATE and CC.ENDDATE\n"
                                            + "                               and SYSDATE between C.STARTDATE and C.ENDDATE\n"
                                            + "                               and SYSDATE < C.TERMINATIONDATE\n"
                                            + "                               and C.STATUS_ID in \n"
                                            + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (20, 30))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Zero also results when the query fails, since the exception is handled and the count
        // stays 0.
        return result > 0;

    }

    @Override
    public int getCompliancyAttributeRuleForContractEmblemTemplate(long id) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        String sqlStatement = "    select CTL.COMPLIANCYRULE\n"
                                            + "from COMPLIANCYTEMPLATELINE CTL, COMPLIANCYTEMPLATE CT, CONTRACT C\n"
                                            + "where CTL.CONTRACTATTRIBUTE_ID = ? \n"
                                            + "and CTL.COMPLIANCYTEMPLATE_ID = CT.COMPLIANCYTEMPLATE_ID\n"
                                            + "and CT.COMPLIANCYTEMPLATE_ID = C.COMPLIANCYTEMPLATE_ID\n"
                                            + "and C.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            // contract attribute for non-contract emblem templates
            stmt.setInt(1, 180);
            stmt.setLong(2, id);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Returns 0 when the contract has no compliancy line for the attribute or the query fails.
        return result;
    }

    @Override
    public boolean isContractNotAllowNonContractWearerFunc(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        // Same activity conditions as for emblem templates, applied to
                        // ALLOWNONCONTRACTWEARERFUNC.
                        String sqlStatement = "    select count(1) \n"
                                            + "                      from CONTRACTCUSTOMER CC   \n"
                                            + "                              join CONTRACT C   \n"
                                            + "                                on CC.CONTRACT_ID = C.CONTRACT_ID   \n"
                                            + "                             where CC.CUSTOMER_LINK_ID = ? \n"
                                            + "                               and C.ALLOWNONCONTRACTWEARERFUNC = 'N'  \n"
                                            + " \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t and SYSDATE between CC.STARTDATE and CC.ENDDATE\n"
                                            + "                               and SYSDATE between C.STARTDATE and C.ENDDATE\n"
                                            + "                               and SYSDATE < C.TERMINATIONDATE\n"
                                            + "                               and C.STATUS_ID in \n"
                                            + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (20, 30))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result > 0;

    }

    @Override
    public int getCompliancyAttributeRuleForContractWearerFunction(long id) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        String sqlStatement = "    select CTL.COMPLIANCYRULE\n"
                                            + "from COMPLIANCYTEMPLATELINE CTL, COMPLIANCYTEMPLATE CT, CONTRACT C\n"
                                            + "where CTL.CONTRACTATTRIBUTE_ID = ? \n"
                                            + "and CTL.COMPLIANCYTEMPLATE_ID = CT.COMPLIANCYTEMPLATE_ID\n"
                                            + "and CT.COMPLIANCYTEMPLATE_ID = C.COMPLIANCYTEMPLATE_ID\n"
                                            + "and C.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            // contract attribute for non-contract wearer functions
            stmt.setInt(1, 181);
            stmt.setLong(2, id);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Returns 0 when the contract has no compliancy line for the attribute or the query fails.
        return result;
    }

    /**
     * Sets whether the contract allows non-contract wearer functions.
     * @param contractID long
     * @param allowNonContractWearerFunction boolean
     * @throws ServerArchipelException
     */
    @Override
    public void updateContractForWearerFunctions(long contractID, boolean allowNonContractWearerFunction) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = "update CONTRACT C "
                    + "   set C.ALLOWNONCONTRACTWEARERFUNC = ?, C.SYSTEMUSER_ID = ?, C.TIMESTAMP = ? "
                    + " where C.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The flag is stored as "Y" or "N".
            stmt.setString(index++, (allowNonContractWearerFunction ? "Y" : "N"));
            // The update also records the session user and the current time on the contract row.
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, contractID);
            // No check is made on the affected row count, so an unknown contract ID updates
            // nothing without error.
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public boolean isInvoiceCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // True when an enforced rule (COMPLIANCYRULE 2) exists for contract attribute 77 and
            // the customer has a billing comment of type 2.
            String query = "select 1\n"
                    + "  from CONTRACT               C,\n"
                    + "       CONTRACTCOMPLIANCY     CC,\n"
                    + "       CUSTOMERBILLINGCOMMENT CBG,\n"
                    + "       CUSTOMER               CUST,\n"
                    + "       CONTRACTCUSTOMER       CCUST\n"
                    + " where CC.CONTRACT_ID = C.CONTRACT_ID\n"
                    + "   and CBG.CUSTOMER_ID = CUST.CUSTOMER_ID\n"
                    + "   and C.CONTRACT_ID = CCUST.CONTRACT_ID\n"
                    + "   and CCUST.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\n"
                    + "   and CC.CONTRACTATTRIBUTE_ID = 77\n"
                    + "   and CC.COMPLIANCYRULE = 2\n"
                    + "   and CBG.TYPE = 2\n"
                    + "   and CUST.CUSTOMER_ID = ?";
            ps = con.prepareStatement(query);
            ps.setLong(1, customerId);
            rs = ps.executeQuery();
            // Any single row is enough; the selected value is not read.
            return rs.next();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // A handled SQL error is reported as "not enforced".
            return false;
        } finally {
            DbUtils.close(rs, ps);
        }
    }

    @Override
    public boolean isStatementCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // As for invoice comments, but for contract attribute 79.
            String query = "select 1\n"
                    + "  from CONTRACT               C,\n"
                    + "       CONTRACTCOMPLIANCY     CC,\n"
                    + "       CUSTOMERBILLINGCOMMENT CBG,\n"
                    + "       CUSTOMER               CUST,\n"
                    + "       CONTRACTCUSTOMER       CCUST\n"
                    + " where CC.CONTRACT_ID = C.CONTRACT_ID\n"
                    + "   and CBG.CUSTOMER_ID = CUST.CUSTOMER_ID\n"
                    + "   and C.CONTRACT_ID = CCUST.CONTRACT_ID\n"
                    + "   and CCUST.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\n"
                    + "   and CC.CONTRACTATTRIBUTE_ID = 79\n"
                    + "   and CC.COMPLIANCYRULE = 2\n"
                    + "   and CBG.TYPE = 2\n"
                    + "   and CUST.CUSTOMER_ID = ?";
            ps = con.prepareStatement(query);
            ps.setLong(1, customerId);
            rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, ps);
        }
    }

    @Override
    public boolean hasOtherCustomersWithInstallDate(long contractCustomerID, long contractID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
            // Counts the other contract customers of the same contract that already have an
            // install date; the given contract customer is excluded.
            String sqlStatement = "select count(CC.CONTRACTCUSTOMER_ID)\n"
                    + "     from CONTRACT CO\n"
                    + "     join CONTRACTCUSTOMER CC\n"
                    + "       on CC.CONTRACT_ID = CO.CONTRACT_ID\n"
                    + "    where CC.CONTRACTCUSTOMER_ID <> ?\n"
                    + "      and CO.CONTRACT_ID = ?\n"
                    + "      and CC.INSTALLDATE is not null\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractCustomerID);
            stmt.setLong(2, contractID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // A handled query error also gives false.
        return result > 0;
    }

    /**
     * Updates the start date and/or the end and renegotiation dates of the contract from the first invoice date.
     * The new end date lies the contract duration after the first invoice date; the renegotiation date keeps
     * its distance to the end date.
     * @param contract ContractDTO
     * @throws ServerArchipelException
     */
    @Override
    public void updateContractDates(ContractDTO contract, long firstInvoiceDateLong, boolean updateStartDate, boolean updateEndRenegotiationDates) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // The SET list is built from the two flags; the comma before SYSTEMUSER_ID is always
            // emitted, so at least one flag must be true or the statement has "set ," and fails.
            sqlStatement =  " update CONTRACT CO set \n" +
                            (updateStartDate ? " CO.STARTDATE = ?\n" : "") +
                            ((updateStartDate && updateEndRenegotiationDates) ? ",\n" : "") +
                            (updateEndRenegotiationDates ? " CO.ENDDATE = ?, CO.RENEGOTIATIONDATE = ?\n" : "") +
                            ", CO.SYSTEMUSER_ID = ?, CO.TIMESTAMP = ? \n" +
                            "where CO.CONTRACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters are bound in the same order the optional SET parts were appended, so the
            // index only advances for the parts actually present.
            int index = 1;
            if (updateStartDate) {
                stmt.setDate(index++, ABSUtil.fromLongToDate(firstInvoiceDateLong));
            }
            if (updateEndRenegotiationDates) {
                // New end date is the first invoice date plus contract.getDuration() months, e.g.
                // first invoice 2 (as a date) with duration 36 gives an end date three years later
                // on the same day of month.
                Date newEndDate = ABSUtil.getDatePlusMonths(ABSUtil.fromLongToDate(firstInvoiceDateLong), contract.getDuration());
                stmt.setDate(index++, newEndDate);
                // The renegotiation date keeps its distance before the end date: if the old end
                // and renegotiation dates were 90 days apart, the new renegotiation date is the
                // new end date minus 90 days. This uses the contract's old dates, so they must not
                // be updated on the DTO first.
                stmt.setDate(index++, ABSUtil.getDatePlusDays(newEndDate, -ABSUtil.getDaysBetween(contract.getEndDate(), contract.getRenegotiationDate())));
            }
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++ , new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, contract.getID());
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * After a contract is created, category 3 contracts get a garment charges component when the
     * BKLBASIS module is present; flex fields are stored for every new contract.
     */
    @Override
    protected void actionsAfterCreatePO(Contract contract) throws ServerArchipelException {
        if (AppServer.getInstance().hasModule("BKLBASIS")) {
            if (contract.getCategory() == 3) {
                ContractComponentGrmCharges cgc = new ContractComponentGrmCharges(contract.getID());
                // Garment rent specification is 1 with settlement active and 4 otherwise.
                if (AppServer.getBooleanSettingValue("SETTLEMENTACTIVE")) {
                    cgc.setGarmentRentSpecification(1);
                } else {
                    cgc.setGarmentRentSpecification(4);
                }

                // Each charge flag mirrors whether its module is installed.
                if (AppServer.getInstance().hasModule("ONEOFFSPECIALSIZECHARGE")) {
                    cgc.setSpecialSizeCharge(true);
                } else {
                    cgc.setSpecialSizeCharge(false);
                }

                if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")) {
                    cgc.setMerchandiseBuyoutCharge(true);
                } else {
                    cgc.setMerchandiseBuyoutCharge(false);
                }

                if (AppServer.getInstance().hasModule("CHARGESPECIALSIZE")) {
                    cgc.setUseProdSizeSurchargePricing(true);
                } else {
                    cgc.setUseProdSizeSurchargePricing(false);
                }

                genericCreate(cgc);
            }
        }
        storeDialogFlexFields(contract);
    }
    
    @Override
    protected void actionsAfterStorePO(Contract contract) throws ServerArchipelException {
        storeDialogFlexFields(contract);
    }

    /**
     * Replaces all flex fields of the contract for the "Contract" dialog: existing rows are
     * removed first and every supplied field is reinserted.
     */
    private void storeDialogFlexFields(Contract contract) throws ServerArchipelException {
        if (hasFlexFields()) {
            // A null list leaves stored flex fields untouched; an empty list removes them all.
            if (contract.getAllDialogFlexFields() != null) {
                long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Contract");
                // Removal must precede the insert, otherwise reinserted fields would duplicate the
                // old ones.
                pdDialogFlexFields.removeAllDialogFlexFields(contract.getID(), dialogID);
                for (Iterator<DialogFlexFields> it = contract.getAllDialogFlexFields().iterator(); it.hasNext();) {
                    DialogFlexFields dff = it.next();
                    // Each field is bound to this dialog and contract before storing, whatever it
                    // held before.
                    dff.setDialog(new Dialogs(dialogID));
                    dff.setEntityID(contract.getID());
                    // mark for insert
                    dff.setDbFlag('I');
                }
                genericStoreAll(contract.getID(), contract.getAllDialogFlexFields());
            }
        }
    }

    /**
     * Any failure while checking the module is treated as flex fields not being available.
     */
    private boolean hasFlexFields() {
        try {
            return AppServer.getInstance().hasModule("FLEXFIELDS");
        } catch (Exception ex) {
            return false;
        }
    }

}
