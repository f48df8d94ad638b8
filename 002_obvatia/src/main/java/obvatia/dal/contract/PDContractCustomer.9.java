package obvatia.dal.contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

    @Override
    public boolean allowNonContractProductsForSpecificCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = true;
        try {
            String sqlStatement = "select C.ALLOWNONCONTRACTPRODUCTS \n" +
                    "              from CONTRACTCUSTOMER CC, CONTRACT C\n" +
                    "  where CC. CUSTOMER_LINK_ID = ?\n" +
                    "         and C.CONTRACT_ID = CC.CONTRACT_ID\n ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            rs = stmt.executeQuery();
            // With no contract link, or when the query fails, the method answers true, so the
            // default allows non-contract products.
            result = true;
            // Only the first linked contract's flag is read, and only "Y" counts as allowed. A
            // customer on several contracts gets the answer of whichever row the database returns
            // first.
            if (rs.next()) {
                result = "Y".equals(rs.getString(1));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean existContractsLinkedToCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {

            String sqlStatement = "select 1\n" +
                    "              from CONTRACTCUSTOMER CC\n" +
                    "  where CC.CUSTOMER_LINK_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            rs = stmt.executeQuery();
            // True as soon as one link row exists; the row content is not used.
            result = rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean existCustomersLinkedToContract(long contractId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            String sqlStatement = "select 1\n" +
                    "  from CONTRACTCUSTOMER CC\n" +
                    "  where CC.CONTRACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractId);
            rs = stmt.executeQuery();
            // True as soon as any customer row references the contract.
            result = rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    //Get the Customers not associated to any Primary Contracts plus Secondary Contracts
    @Override
    public ArrayList<ContractCustomer> getAvailableCustomersForAddingToPrimaryContract(
            long contractID, long currencyID, long nationalAccountID, long chainID, String customerName,
            long customerNumber) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
        ContractCustomer cc;
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            // CONTRACTCUSTMAX keeps the highest CONTRACTCUSTOMER_ID per customer on this contract,
            // so a customer with several rows on the contract yields one row. Customers with no
            // row on it still appear through the left outer join, with a null id that getLong
            // reads as 0.
            String sqlStatement = "with CONTRACTCUSTMAX as\n" +
                    " (select max(CCUST.CONTRACTCUSTOMER_ID) as CCID, CCUST.CUSTOMER_LINK_ID\n" +
                    "    from CONTRACTCUSTOMER CCUST\n" +
                    "   where CCUST.CONTRACT_ID = ?\n" +
                    "   group by CCUST.CONTRACT_ID, CCUST.CUSTOMER_LINK_ID)\n" +
                    "select CM.CCID,\n" +
                    "       C.CUSTOMER_ID,\n" +
                    "       C.CUSTOMERNUMBER,\n" +
                    "       C.NAME,\n" +
                    "       C.DATEACTIVE,\n" +
                    "       C.DATEINACTIVE,\n" +
                    "       C.DEFAULTBUSINESSUNIT_ID,\n" +
                    "       (select B.CODE\n" +
                    "          from BUSINESSUNIT B\n" +
                    "         where B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID),\n" +
                    "       (select CB.CODE\n" +
                    "          from CONTRACTCUSTOMERBRAND CCB\n" +
                    "          left outer join CONTRACTBRAND CB\n" +
                    "            on CCB.CONTRACTBRAND_ID = CB.CONTRACTBRAND_ID\n" +
                    "         where CCB.CONTRACTCUSTOMER_ID = CM.CCID),\n" +
                    "       (select CB.DESCRIPTION\n" +
                    "          from CONTRACTCUSTOMERBRAND CCB\n" +
                    "          left outer join CONTRACTBRAND CB\n" +
                    "            on CCB.CONTRACTBRAND_ID = CB.CONTRACTBRAND_ID\n" +
                    "         where CCB.CONTRACTCUSTOMER_ID = CM.CCID)\n" +
                    "  from CUSTOMER C\n" +
                    "  left outer join CONTRACTCUSTMAX CM\n" +
                    "    on C.CUSTOMER_ID = CM.CUSTOMER_LINK_ID\n" +
                    " where not exists (select 1\n" +
                    "          from CONTRACTCUSTOMER CC, CONTRACT CT\n" +
                    "         where CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\n" +
                    "           and CC.CONTRACT_ID = CT.CONTRACT_ID\n" +
                    "           and CC.ENDDATE > ?\n" +
                    "           and CT.CATEGORY = ?\n" +
                    "           and CT.CONTRACT_ID <> ?)\n" + //primary
                    "   and not exists\n" +                                    //secondary
                    " (select 1\n" +
                    "          from CONTRACTCUSTOMER CC, CONTRACT CT\n" +
                    "         where CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\n" +
                    "           and CC.CONTRACT_ID = CT.CONTRACT_ID\n" +
                    "           and CC.ENDDATE > ?\n" +
                    "           and CT.CATEGORY = ?\n" +
                    "           and (select CPTSL.PRIMARYCONTRACT_ID\n" +
                    "                  from CONTRACTPRIMARYTOSECLINK CPTSL\n" +
                    "                 where CPTSL.SECONDARYCONTRACT_ID = CT.CONTRACT_ID) <> ?)\n" +
                    "   and C.CONTRACTUSAGE = ?\n" +
                    "   and C.DEFAULTBUSINESSUNIT_ID in\n" +
                    "       (select BU.BUSINESSUNIT_ID\n" +
                    "          from BUSINESSUNITSPERUSERGROUP BU\n" +
                    "         where BU.USERGROUP_ID = ?)";

            // Each optional filter is appended only when its value is set (id above 0, name
            // non-empty), and the binding block below repeats the same tests in the same order so
            // the placeholder count stays equal to the bound values.
            if (currencyID > 0)
                sqlStatement += "   and C.CURRENCY_ID = ?\n";
            if (nationalAccountID > 0)
                sqlStatement += "   and C.NATIONALACCOUNT_ID = ?\n";
            if (chainID > 0)
                sqlStatement += "   and C.CHAIN_ID = ?\n";
            if (customerName != null && !customerName.isEmpty())
                sqlStatement += "   and upper(C.NAME) like ?\n";
            if (customerNumber > 0)
                sqlStatement += "   and C.CUSTOMERNUMBER = ?\n";
            // The order by must come after every optional filter, since all filters are appended
            // to the where clause.
            sqlStatement += "\torder by CUSTOMERNUMBER";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Placeholder order must match the SQL text: contract for the CTE, then date, category
            // 3 and contract for the primary check, then date, category 3 and contract for the
            // secondary check, usage 1, user group, and last the optional filters in the order
            // they were appended.
            stmt.setLong(index++, contractID);
            stmt.setDate(index++, currentDate);
            stmt.setInt(index++, 3);
            stmt.setLong(index++, contractID);
            stmt.setDate(index++, currentDate);
            stmt.setInt(index++, 3);
            stmt.setLong(index++, contractID);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());
            if (currencyID > 0)
                stmt.setLong(index++, currencyID);
            if (nationalAccountID > 0)
                stmt.setLong(index++, nationalAccountID);
            if (chainID > 0)
                stmt.setLong(index++, chainID);
            if (customerName != null && !customerName.isEmpty())
                stmt.setString(index++, "%" + customerName.toUpperCase() + "%");
            if (customerNumber > 0)
                stmt.setLong(index++, customerNumber);
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                // Columns are read in select order; the brand code and description stay null when
                // the customer has no brand row.
                cc = new ContractCustomer(rs.getLong(index++));
                cc.setCustomer(new Customer(rs.getLong(index++)));
                cc.getCustomer().setNumber(rs.getLong(index++));
                cc.getCustomer().setName(rs.getString(index++));
                cc.setStartDateCustomerContract(rs.getDate(index++));
                cc.setEndDateCustomerContract(rs.getDate(index++));
                cc.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(index++)));
                cc.getCustomer().getDefaultBU().setCode(rs.getString(index++));
                cc.setBrandCode(rs.getString(index++));
                cc.setBrandDescription(rs.getString(index++));
                contractCustomers.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On failure the caller gets null rather than an empty list, so callers must tell "no
            // customers" apart from "query failed".
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractCustomers;


    }

    //Get the Customers not associated to the correspondent Primary Contract
    @Override
    public ArrayList<ContractCustomer> getAvailableCustomersForAddingToSecondaryContract(
            long contractID, long currencyID, long nationalAccountID, long chainID, String customerName,
            long customerNumber) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
        ContractCustomer cc;

        try {
            // Only customers linked to the primary contract of this secondary contract are
            // offered. The first column is this customer's row on the secondary itself, so it is 0
            // when the customer is not yet on it.
            String sqlStatement = "select\t" +
                    "(select CCUST.CONTRACTCUSTOMER_ID from CONTRACTCUSTOMER CCUST where CCUST.CUSTOMER_LINK_ID = C.CUSTOMER_ID and CCUST.CONTRACT_ID = ?),\n" +
                    " C.CUSTOMER_ID,\n" +
                    "       C.CUSTOMERNUMBER,\n" +
                    "       C.NAME,\n" +
                    "       C.DATEACTIVE,\n" +
                    "       C.DATEINACTIVE,\n" +
                    "\t\t\t\tC.DEFAULTBUSINESSUNIT_ID,\n" +
                    "\t\t\t\t(select B.CODE\n" +
                    "          from BUSINESSUNIT B\n" +
                    "         where B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID)\n" +
                    " ,( select cb.code   from contractcustomer cc left outer join contractcustomerbrand ccb on  cc.contractcustomer_id = ccb.contractcustomer_id\n" +
                    "                                                        left outer join contractbrand cb on ccb.contractbrand_id = cb.contractbrand_id\n" +
                    "                                                   where cc.customer_link_id = C.CUSTOMER_ID\n" +
                    "                                                   and cc.contract_id = ? ) \n" +
                    "  ,( select cb.description   from contractcustomer cc left outer join contractcustomerbrand ccb on  cc.contractcustomer_id = ccb.contractcustomer_id\n" +
                    "                                                        left outer join contractbrand cb on ccb.contractbrand_id = cb.contractbrand_id\n" +
                    "                                                   where cc.customer_link_id = C.CUSTOMER_ID\n" +
                    "                                                   and cc.contract_id = ? ) \n" +
                    "   from CUSTOMER C\n" +
                    " where  C. CUSTOMER_ID in\n" +
                    "       (select CC.CUSTOMER_LINK_ID\n" +
                    "          from CONTRACTCUSTOMER CC\n" +
                    "         where CC.CONTRACT_ID = \n" +
                    "               (select CPTSL.PRIMARYCONTRACT_ID\n" +
                    "                  from CONTRACTPRIMARYTOSECLINK CPTSL\n" +
                    "                 where CPTSL.SECONDARYCONTRACT_ID = ?))" +
                    "\t\t\t\tand C.CONTRACTUSAGE = ?\n" +
                    "\t\t\t\tand C.DEFAULTBUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP BU where BU.USERGROUP_ID = ?)\n";

            if (currencyID > 0)
                sqlStatement += "   and C.CURRENCY_ID = ?\n";
            if (nationalAccountID > 0)
                sqlStatement += "   and C.NATIONALACCOUNT_ID = ?\n";
            if (chainID > 0)
                sqlStatement += "   and C.CHAIN_ID = ?\n";
            if (customerName != null && !customerName.isEmpty())
                sqlStatement += "   and upper(C.NAME) like ?\n";
            if (customerNumber > 0)
                sqlStatement += "   and C.CUSTOMERNUMBER = ?\n";
            sqlStatement += "\torder by CUSTOMERNUMBER";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The same contract id fills four placeholders: the row-id subquery, the brand code
            // and description subqueries, and the primary lookup. Usage 1 and the user group
            // follow, then the optional filters in append order.
            stmt.setLong(index++, contractID);
            stmt.setLong(index++, contractID);
            stmt.setLong(index++, contractID);
            stmt.setLong(index++, contractID);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());
            if (currencyID > 0)
                stmt.setLong(index++, currencyID);
            if (nationalAccountID > 0)
                stmt.setLong(index++, nationalAccountID);
            if (chainID > 0)
                stmt.setLong(index++, chainID);
            if (customerName != null && !customerName.isEmpty())
                stmt.setString(index++, "%" + customerName.toUpperCase() + "%");
            if (customerNumber > 0)
                stmt.setLong(index++, customerNumber);
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                cc = new ContractCustomer(rs.getLong(index++));
                cc.setCustomer(new Customer(rs.getLong(index++)));
                cc.getCustomer().setNumber(rs.getLong(index++));
                cc.getCustomer().setName(rs.getString(index++));
                cc.setStartDateCustomerContract(rs.getDate(index++));
                cc.setEndDateCustomerContract(rs.getDate(index++));
                cc.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(index++)));
                cc.getCustomer().getDefaultBU().setCode(rs.getString(index++));
                cc.setBrandCode(rs.getString(index++));
                cc.setBrandDescription(rs.getString(index++));
                contractCustomers.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // As for primary contracts, a failure returns null instead of a list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractCustomers;
    }

    /**
     * If no link row exists, the id is -1 and loadInfo runs on that id.
     */
    @Override
    public ContractCustomer getContractCustomer(long customerID, long contractID) throws ServerArchipelException {
        long ccID = getContractCustomerID(customerID, contractID);
        ContractCustomer cc = new ContractCustomer(ccID);
        loadInfo(cc);
        return cc;
    }

    @Override
    public long getContractCustomerID(long customerID, long contractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // -1 means no CONTRACTCUSTOMER row links this customer to this contract. An error handled
        // below also returns -1.
        long contratcCustomerID = -1;
        try {
            String sqlStatement = "select CC.CONTRACTCUSTOMER_ID\n" +
                    "  from CONTRACTCUSTOMER CC\n" +
                    "  where CC.CUSTOMER_LINK_ID = ?\n" +
                    "\t\tand CC.CONTRACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, contractID);
            rs = stmt.executeQuery();
            // Only the first row is taken if the pair occurs more than once.
            if (rs.next()) {
                contratcCustomerID = rs.getLong(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contratcCustomerID;
    }


    @Override
    public boolean existsActiveContractCustomerWithoutInstallDate(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            // Counts only links still running, whose end date is after the database's current
            // time, that have no install date.
            String sqlStatement = "select count(CC.CONTRACTCUSTOMER_ID)\n" +
                    "  from CONTRACTCUSTOMER CC\n" +
                    " where CC.CUSTOMER_LINK_ID = ?\n" +
                    "   and CC.INSTALLDATE is null\n" +
                    "   and CC.ENDDATE > sysdate";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong(1) > 0;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // A failed query reports false, the same as no such link.
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public void updateInstallDate(long contractCustomerID, long firstInvoiceDateLong) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
            sqlStatement = "\tupdate CONTRACTCUSTOMER CC\n" +
                    "      set CC.INSTALLDATE = ?, CC.SYSTEMUSER_ID = ?, CC.TIMESTAMP = ?\n" +
                    "    where CC.CONTRACTCUSTOMER_ID = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The install date comes from a long value converted by ABSUtil. The current user and
            // time are stamped on the row with it.
            stmt.setDate(index++, ABSUtil.fromLongToDate(firstInvoiceDateLong));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, contractCustomerID);
            // The update is not checked: a missing contract customer id changes no rows and raises
            // no error.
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
    public List<DTOContractCustomerForQuantityControl> getContractCustomersForQuantityControl(long contractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DTOContractCustomerForQuantityControl> result = new ArrayList<DTOContractCustomerForQuantityControl>();
        try {
            // Joins CUSTOMER_LINK, not CUSTOMER as the other queries do. Because of the brand left
            // joins, a contract customer with several brand rows appears once per brand.
            String sqlStatement = "select CC.CONTRACTCUSTOMER_ID," +
                    "        C.CUSTOMER_LINK_ID," +
                    "        C.CUSTOMERNUMBER," +
                    "        C.NAME," +
                    "        CC.WEARERQTYCONTROL," +
                    "        CC.CPLQTYCONTROL," +
                    "        CC.SYSTEMUSER_ID," +
                    "        CC.TIMESTAMP," +
                    "        CB.CODE," +
                    "        CB.DESCRIPTION" +
                    "   from CONTRACTCUSTOMER CC" +
                    "   join CUSTOMER_LINK C" +
                    "     on C.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID" +
                    "   left outer join CONTRACTCUSTOMERBRAND CCB" +
                    "     on CC.CONTRACTCUSTOMER_ID = CCB.CONTRACTCUSTOMER_ID" +
                    "   left outer join CONTRACTBRAND CB" +
                    "     on CB.CONTRACTBRAND_ID = CCB.CONTRACTBRAND_ID" +
                    "  where CC.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                DTOContractCustomerForQuantityControl dto = new DTOContractCustomerForQuantityControl(rs.getLong(index++));
                dto.setCustomerID(rs.getLong(index++));
                dto.setCustomerNumber(rs.getLong(index++));
                dto.setCustomerName(rs.getString(index++));
                // Only "Y" sets a quantity-control flag; null or any other value reads as false.
                dto.setWearerQtyControl("Y".equals(rs.getString(index++)));
                dto.setCplQtyControl("Y".equals(rs.getString(index++)));
                // A null SYSTEMUSER_ID is read as 0 by getLong.
                dto.setSystemUserID(rs.getLong(index++));
                dto.setTimestamp(rs.getTimestamp(index++));
                dto.setBrandCode(rs.getString(index++));
                dto.setBrandDescription(rs.getString(index++));
                result.add(dto);
            }
        } catch (Exception e) {
            // On failure the rows read so far are still returned instead of null.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
}
