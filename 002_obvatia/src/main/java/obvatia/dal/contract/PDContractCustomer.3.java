package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Data access for the links between contracts and customers (table CONTRACTCUSTOMER); most reads
 * also pull in contract data.
 */
@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

    /**
     * True when the connected Oracle server is version 11.2 or later.
     */
    protected boolean isOracle112Compatible() {
        return AppServer.getInstance().isOracleVersionGreaterOrEqualWith(11, 2);
    }

    /**
     * Shared select for contract-customer rows; the aliases c and cc here are the ones
     * getDBColumnByProperty returns. Contract type is an inner join, so a contract without a type
     * yields no row. The outer joins to brand and QM group can return one row per brand or group
     * for the same link.
     */
    private static String getSQLSelectAll() {
        return "select cc.contractcustomer_id, c.contract_id, cc.customer_link_id,                                          \n"
                + "            \tc.code, c.description, cc.startdate, cc.enddate, coalesce(customer.name, c.owner),                    \n"
                + "            \tcoalesce(cp.name, c.contactpersonname), cc.systemuser_id, cc.timestamp, c.signdate,                   \n"
                + "            \tc.startdate, c.enddate, c.terminationdate, c.duration, c.termofnotice, c.autextensionperiod,          \n"
                + "             c.purchaseorder, c.usergroup_id, ct.code, ct.description,                                             \n"
                + "             customer.customernumber, customer.name, c.accountmanager_id, em.name, customer.masteraccountrelation, \n"
                + "             customer.masteraccount, customer.masteraccount_id, c2.customernumber,                                 \n"
                + "             bu.description, bu.code,               \n"
                + "             addr.street, addr.Zipcode, addr.City,  \n"
                + "             cc.purchaseordernumber,                \n"
                + "             cc.purchaseordervalue,                 \n"
                + "             cc.expirationdate,                     \n"
                + "             cc.postartdate,                        \n"
                + "             cc.installdate,                        \n"
                + "             cc.wearerqtycontrol,                  \n"
                + "             cc.cplqtycontrol,               \t\t\t \n"
                + "             cb.code,                               \n"
                + "             cb.description,                         \n"
                + "             cq.code,                               \n"
                + "             cq.description                         \n"
                + "           from contract c                          \n"
                + "             join contractcustomer cc on c.contract_id = cc.contract_id                                       \n"
                + "             left outer join customer on cc.customer_link_id = customer.customer_id \t                         \n"
                + " \t\t\t\t\t\tleft outer join contractcustomerbrand ccb on ccb.contractcustomer_id = cc.contractcustomer_id    \n"
                + "             left outer join contractbrand cb on cb.contractbrand_id = ccb.contractbrand_id                   \n"
                + " \t\t\t\t\t\tleft outer join contractcustomerqmgroup ccq on ccq.contractcustomer_id = cc.contractcustomer_id    \n"
                + "             left outer join contractqmgroup cq on cq.CONTRACTQMGROUP_ID = ccq.CONTRACTQMGROUP_ID               \n"
                + "             left outer join contactperson cp on c.contactperson_id = cp.contactperson_id                     \n"
                + "             left outer join employee em on c.accountmanager_id = em.employee_id                              \n"
                + "             left outer join customer c2 on customer.masteraccount_id = c2.customer_id                        \n"
                + "             left outer join businessunit bu on customer.defaultbusinessunit_id = bu.businessunit_id          \n"
                + "             left outer join address addr on customer.visitaddress_id = addr.address_id,                      \n"
                + "           contracttype ct  \n"
                + "           where            \n"
                + "            \tc.contracttype_id = ct.contracttype_id ";

    }

    /**
     * Returns the customer's link that is active on dateActive, that is start <= dateActive < end.
     * If there is none, it returns the latest ended link whose contract has automatic extension.
     * Returns null when neither exists or when an error was handled.
     */
    @Override
    public ContractCustomer getActiveContractCustomer(long customerID, Date dateActive) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // Sorting on start date descending makes the first row the link that started most
            // recently, which is the only row read.
            String sqlStatement = "  select cc.contractcustomer_id, cc.contract_id, cc.purchaseordernumber, cc.expirationdate,"
                    + "         e1.employee_id,  e1.name, e2.employee_id , e2.name \n"
                    + "         from contractcustomer cc,\n"
                    + "        contract c left outer join employee e1 on c.salesemployee_id = e1.employee_id \n"
                    + "                   left outer join employee e2 on c.accountmanager_id = e2.employee_id          \n"
                    + "        where cc.customer_link_id = ? and\n"
                    + "         cc.startdate <= ? and cc.enddate > ?  and \n"
                    + "         c.contract_id = cc.contract_id  \n"
                    + "         order by cc.startdate desc \n";

            stmt = con.prepareStatement(sqlStatement);

            // The same date is bound twice, because the active window needs both the start bound
            // and the end bound.
            stmt.setLong(1, customerID);
            stmt.setDate(2, dateActive);
            stmt.setDate(3, dateActive);

            rs = stmt.executeQuery();
            if (rs.next()) {

                int index = 1;
                // Columns are read with a running index, so the reads must follow the select list
                // order.
                final ContractCustomer cc = new ContractCustomer(rs.getLong(index++));

                final long contractID = rs.getLong(index++);

                cc.setContractID(contractID);

                final Contract c = new Contract(contractID);
                // Start, end, code and the fallback purchase order are taken from the loaded
                // contract, not from the link row.
                this.genericLoadInfo(c);

                final String ccPurchaseOrderNumber = rs.getString(index++);
                final Date ccExpirationDate = rs.getDate(index++);

                // The link's own purchase order number is used only while its expiration date lies
                // after dateActive. If the number is null, or the date is on or before dateActive,
                // the contract's purchase order is used instead.
                if (ccPurchaseOrderNumber == null || ABSUtil.compareSQLDates(ccExpirationDate, dateActive)
                        <= 0) {

                    cc.setPurchaseOrder(c.getPurchaseOrder());
                } else {
                    cc.setPurchaseOrder(ccPurchaseOrderNumber);
                }


                // copy the remaining attributes from the contract
                cc.setStartDate(c.getStartDate());
                cc.setEndDate(c.getEndDate());
                cc.setCode(c.getCode());

                // getLong gives 0 for SQL null, so wasNull is what tells a missing employee apart
                // from id 0.
                long id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    cc.setSalesEmployee(new Employee(id));
                    cc.getSalesEmployee().setName(rs.getString(index++));
                } else {
                    cc.setSalesEmployee(null);
                    // skip the name column of the missing sales employee
                    index++;
                }

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    cc.setAccountManager(new Employee(id));
                    cc.getAccountManager().setName(rs.getString(index++));
                } else {
                    cc.setAccountManager(null);
                }

                return cc;
            }

            // Closed before the second statement is prepared, because both variables are reused
            // and the finally block closes only the last pair.
            rs.close();
            stmt.close();

            // no active link: fall back to an ended link of a contract with automatic extension
            sqlStatement = " select cc.contractcustomer_id, cc.contract_id, cc.purchaseordernumber, cc.expirationdate  \n"
                    + "                from contractcustomer cc, \n"
                    + "                contract c           \n"
                    + "                where c.contract_id = cc.contract_id  and \n"
                    + "                 cc.customer_link_id = ? and \n"
                    + "                 cc.enddate <= ?  and \n"
                    + "                 c.autextensionperiod > 0 \n"
                    + "                 order by cc.startdate desc ";

            // Fallback query: only links that ended on or before dateActive, and only for
            // contracts with an extension period above 0.
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setDate(2, dateActive);

            rs = stmt.executeQuery();

            if (rs.next()) {

                int index = 1;
                final ContractCustomer cc = new ContractCustomer(rs.getLong(index++));

                final long contractID = rs.getLong(index++);

                cc.setContractID(contractID);

                final Contract c = new Contract(contractID);
                this.genericLoadInfo(c);

                final String ccPurchaseOrderNumber = rs.getString(index++);
                final Date ccExpirationDate = rs.getDate(index++);

                // A comparison result below 1 means the same as <= 0 in the first branch, so both
                // branches choose the purchase order by the same rule.
                if (ccPurchaseOrderNumber == null
                        || ABSUtil.compareSQLDates(ccExpirationDate, dateActive)
                        < 1) {

                    cc.setPurchaseOrder(c.getPurchaseOrder());
                } else {
                    cc.setPurchaseOrder(ccPurchaseOrderNumber);
                }

                // copy the remaining attributes from the contract
                cc.setStartDate(c.getStartDate());
                cc.setEndDate(c.getEndDate());
                cc.setCode(c.getCode());

                return cc;
            }

            return null;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Inserts every link in contractCust that has no timestamp yet. Each stored link gets its new
     * id set on the object. Errors are handed to the exception handler and are not rethrown here.
     */
    @Override
    public void storeContractCustomer(long customerID, ArrayList contractCust) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        // One timestamp is taken for the whole batch, so all rows inserted in this call carry the
        // same value.
        final Timestamp sysDate = new Timestamp(System.currentTimeMillis());

        try {


            // A single prepared statement is reused for every row; only the parameters change
            // between executions.
            stmt = con.prepareStatement(CREATE);

            for (Iterator it = contractCust.iterator(); it.hasNext();) {
                ContractCustomer contractCustomer = (ContractCustomer) it.next();

                // only links that were never stored are inserted
                if (contractCustomer.getTimestamp() != null) {
                    continue;
                }

                long id = 0;
                try {
                    // The id comes from the next-id source before the insert. If that fails, the
                    // statement is closed and the loop stops with an SQLException.
                    id = getTableNextID(con, "CONTRACTCUSTOMER");
                } catch (Exception ex) {
                    DbUtils.close(stmt);
                    throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
                }

                contractCustomer.setID(id);

                // The parameter order must match the column order of CREATE.
                int i = 1;
                stmt.setLong(i++, contractCustomer.getID());
                stmt.setLong(i++, contractCustomer.getContractID());
                stmt.setLong(i++, contractCustomer.getCustomerID());
                stmt.setDate(i++, contractCustomer.getStartDateCustomerContract());
                stmt.setDate(i++, contractCustomer.getEndDateCustomerContract());
                stmt.setLong(i++, this.getSysUserID());
                stmt.setTimestamp(i++, sysDate);

                stmt.setString(i++, contractCustomer.getPurchaseOrderNumber());
                stmt.setInt(i++, contractCustomer.getPOValue());
                stmt.setDate(i++, contractCustomer.getExpirationDate());
                stmt.setDate(i++, contractCustomer.getPOStartDate());
                stmt.setDate(i++, contractCustomer.getInstallDate());
                // The flags are stored as the text values Y and N.
                stmt.setString(i++, contractCustomer.isWearerQtyControl() ? "Y" : "N");
                stmt.setString(i++, contractCustomer.isCplQtyControl() ? "Y" : "N");


                stmt.execute();
            }

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /**
     * update pricelistPerCustomer: set the end date to final of contract and set
     * the end date of the contract customer
     *
     */
    @Override
    public void putEndDateOnCustPriceLists(ContractCustomer contractCustomer, boolean putEndDate) throws ServerArchipelException {
        // Both updates run on the transaction's connection, so they are committed or rolled back
        // together by the caller.
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            sqlStatement = "update pricelistpercustomer"
                    + "    set dateinactive = ?, systemuser_id = ?, timestamp =?"
                    + " where customer_id = ? and dateinactive > ?"
                    + "   and exists (select cp.generalpricelist_id"
                    + "                   from contractpricelist cp, contractcustomer cc, generalpricelist gpl"
                    + "                      where cp.contract_id = cc.contract_id"
                    + "                            and cc.contract_id = ?"
                    + "                            and cc.customer_link_id = pricelistpercustomer.customer_id"
                    + "                            and cp.generalpricelist_id = pricelistpercustomer.generalpricelist_id"
                    + "                            and gpl.generalpricelist_id = cp.generalpricelist_id ";
            // Price lists with usage 1 are always ended. Usage 0 lists are ended only when
            // putEndDate is true.
            if (putEndDate) {
                sqlStatement += "and (gpl.usage = 1 or gpl.usage = 0)";
            } else {
                sqlStatement += "and gpl.usage = 1 ";
            }
            sqlStatement += " ) ";

            stmt = con.prepareStatement(sqlStatement);

            // update dateinactive on pricelistpercustomer for the end of the contract
            stmt.setDate(1, contractCustomer.getEndDateCustomerContract());
            stmt.setLong(2, this.getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, contractCustomer.getCustomerID());
            // Only rows whose inactive date is later than the new end date are changed, so an
            // earlier inactive date is never pushed forward.
            stmt.setDate(5, contractCustomer.getEndDateCustomerContract());
            stmt.setLong(6, contractCustomer.getContractID());

            stmt.executeUpdate();
            stmt.close();

            // update end date on contractCustomer for end of the contract
            sqlStatement = "update contractcustomer c"
                    + "  set c.enddate = ?, systemuser_id = ?, timestamp = ?"
                    + "  where c.contractcustomer_id = ? ";

            stmt = con.prepareStatement(sqlStatement);


            stmt.setDate(1, contractCustomer.getEndDateCustomerContract());
            stmt.setLong(2, this.getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, contractCustomer.getID());

            stmt.executeUpdate();
            stmt.close();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Loads the running contracts that are not yet linked to the customer custID.
     * select = 2: only contracts without any linked customer,
     * other values: only contracts linked to the customer linkedToCustID.
     * containsValue, when given, filters on the description.
     */
    @Override
    public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, 
    																String containsValue, 
    																long custID, 
    																long linkedToCustID) throws ServerArchipelException {

        // Returns null when an error was handled, and otherwise a list that may be empty.
        final Connection con = Transaction.getConnection();


        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList contracts = null;
        Contract contract = null;


        try {

            String sqlStatement = "select contract_id, code, description, owner, startdate, enddate, terminationdate from ";
        
        		if (select == 2 || select == 3 ) {
	            sqlStatement += " ( select contract_id,"
	                        + "       code, description,"
	                        + "        coalesce(customer.Name, Contract.owner) owner,"
	                        + "        startdate, enddate, terminationdate\n"
	                        + "  from contract"
	                        + "   left outer join customer on contract.customer_link_id = customer.customer_id"
	                        + " where nvl(contract.customer_link_id, 0) = 0"
	                        + "     or (customer.customer_id is not null and customer.masteraccount <> 2)"
	                        + "   )";
              }
              
            // A termination date equal to the ABS max date means the contract is not terminated.
            // Any other termination date must lie after today.
            sqlStatement += "contract where (contract.terminationdate = ? or"
                    + "        (contract.terminationdate != ? and contract.terminationdate > ?)) and"
                    + "      not exists (select 1 from contractcustomer cc where cc.customer_link_id = ? and cc.contract_id = contract.contract_id)  ";

            // Select values 1 and 3 add the same filter on linkedToCustID.
            if (select == 1) {

                sqlStatement += "   and"
                        + "       exists (select 1 from contractcustomer cc"
                        + "              where cc.contract_id = contract.contract_id and"
                        + "                    cc.customer_link_id = ? and"
                        + "                    cc.enddate > sysdate) ";
           	} else if (select == 2) {
                sqlStatement += "  and"
                			+ "        not exists (select 1 from contractcustomer cc"
                			+ "                   where cc.contract_id = contract.contract_id ) ";
            } else {
                sqlStatement += "  and"
                        + "       exists (select 1 from contractcustomer cc"
                        + "              where cc.contract_id = contract.contract_id and"
                        + "                    cc.customer_link_id = ? and"
                        + "                    cc.enddate > sysdate) ";
            }
            
            if (containsValue != null && !containsValue.trim().equals("")) {
							sqlStatement += " and lower(contract.description) like ?";
						}

            sqlStatement += " order by code  ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Bind order follows the placeholders: max date twice, then today, then custID, then
            // linkedToCustID only for select 1 or 3, then the search text.
            stmt.setDate(index++, ABSUtil.getABSMaxDate());
            stmt.setDate(index++, ABSUtil.getABSMaxDate());
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, custID);

            if (select == 1) {
                stmt.setLong(index++, linkedToCustID);
            } else if (select == 3) {
                stmt.setLong(index++, linkedToCustID);
            }

            if (containsValue != null && !containsValue.trim().equals("")) {
                // Both sides are lowercased, so the description search ignores case. The pattern
                // matches the text anywhere in the description.
                stmt.setString(index++, "%" + containsValue.toLowerCase() + "%");
            }

            rs = stmt.executeQuery();

            // The fetch size is only a capacity hint; the list grows as rows are added.
            contracts = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int index1 = 1;
                long id = rs.getLong(index1++);
                contract = new Contract(id);
                contract.setCode(rs.getString(index1++));
                contract.setDescription(rs.getString(index1++));
                contract.setOwner(rs.getString(index1++));
                contract.setStartDate(rs.getDate(index1++));
                contract.setEndDate(rs.getDate(index1++));
                contract.setTerminationDate(rs.getDate(index1++));
                contracts.add(contract);
            }


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return contracts;
    }

    @Override
    public long getUnique(ContractCustomer po) throws ServerArchipelException {
        // Loads the stored link for the contract and customer pair into po and returns its id.
        // Returns -1 when no row exists or when an error was handled. When several rows match,
        // only the first one is used.
        Connection con = Transaction.getConnection();
        ContractCustomer contractCustomer = po;


        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP, INSTALLDATE from CONTRACTCUSTOMER "
                    + "where CONTRACT_ID = ? and CUSTOMER_LINK_ID = ? ";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractCustomer.getContractID());
            stmt.setLong(2, contractCustomer.getCustomerID());

            rs = stmt.executeQuery();

            /*
             * returns -1 when no entry exists in the database for this
             * contract and customer.
             */
            if (!rs.next()) {
                return -1;
            }

            contractCustomer.setID(rs.getLong(1));
            contractCustomer.setStartDate(rs.getDate(2));
            contractCustomer.setEndDate(rs.getDate(3));
            contractCustomer.setSystemUserID(rs.getLong(4));
            contractCustomer.setTimestamp(rs.getTimestamp(5));
            contractCustomer.setInstallDate(rs.getDate(6));

            return contractCustomer.getID();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * A link is its own parent, so its own id is returned.
     */
    @Override
    public long getParentID(PersistentObject po) {
        ContractCustomer obj = (ContractCustomer) po;
        return obj.getID();
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        ContractCustomer obj = (ContractCustomer) po;
        return obj.toString();
    }

    /**
     * Maps sort and filter property names to the aliased columns of getSQLSelectAll. Unknown names
     * are passed to the superclass.
     */
    @Override
    public String getDBColumnByProperty(String property) {


        if (property.equals("code")) {
            return "c.CODE";
		} else if (property.equals("startDate")) {
            return "cc.STARTDATE";
		} else if (property.equals("endDate")) {
            return "cc.ENDDATE";
		} else if (property.equals("contract")) {
            return "cc.CONTRACT_ID";
		} else if (property.equals("customerID")) {
            return "cc.CUSTOMER_LINK_ID";
		} else if (property.equals("installDate")) {
            return "cc.INSTALLDATE";
		} else if (property.equals("wearerQtyControl")) {
            return "cc.WEARERQTYCONTROL";
		} else if (property.equals("cplQtyControl")) {
            return "cc.CPLQTYCONTROL";
        }



        return super.getDBColumnByProperty(property);
    }

    /**
     * Ends every link of the customer that still runs after inactiveDate, and returns the
     * contracts concerned. When there are none, it returns the empty list and skips the update.
     */
    @Override
    public ArrayList setContractsCustomerMasterAcc(
            ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
        long sysUserID = getSession().getSysUserProfile().getID();
        ResultSet rs = null;
        ArrayList al = null;

        try {

            // contracts of the customer that still run after the inactive date
            sqlStatement = " select c.contract_id, c.code, c.description , c.startdate, c.signdate  \n"
                    + "        from CONTRACTCUSTOMER cc , contract c \n"
                    + "        where cc.contract_id = c.contract_id  and \n"
                    + "              cc.customer_link_id = ? AND  cc.enddate > ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customer.getID());
            stmt.setDate(2, inactiveDate);
            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next()) {

                long id = rs.getLong(1);
                Contract contract = new Contract(id);
                contract.setCode(rs.getString(2));
                contract.setDescription(rs.getString(3));
                contract.setStartDate(rs.getDate(4));
                contract.setSignDate(rs.getDate(5));
                al.add(contract);
            }

            if (al == null || al.size() == 0) {
                return al;
            }

            DbUtils.close(stmt);

            // GREATEST keeps the end date from falling before the start date. If a link starts
            // after inactiveDate, its end is set to its start date instead.
            sqlStatement = "UPDATE CONTRACTCUSTOMER  SET ENDDATE = GREATEST(?, STARTDATE) , SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                    + "WHERE CUSTOMER_LINK_ID = ? AND ENDDATE > ?";

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;
            stmt.setDate(i++, inactiveDate);
            stmt.setLong(i++, sysUserID);
            stmt.setTimestamp(i++, timeStamp);
            stmt.setLong(i++, customer.getID());
            // The same date is bound in the WHERE clause, so only the links that were listed above
            // are updated.
            stmt.setDate(i++, inactiveDate);


            stmt.execute();

            // The progress bar advances once per call, not once per contract.
            proxyPL.incrementBar();

            return al;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return al;
        } finally {
            // Because the finally block returns, it overrides the earlier returns and discards any
            // exception raised in the try block.
            try {
                DbUtils.close(stmt);
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
            // the contracts found are returned even when the update or the error handling failed
            return al;
        }
    }

    @Override
    public void remove(ContractCustomer po) throws ServerArchipelException {
        super.remove(po);
    }
}
