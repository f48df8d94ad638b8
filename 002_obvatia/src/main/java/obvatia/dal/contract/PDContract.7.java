package obvatia.dal.contract;
import obvatia.bl.contract.Contract;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.RSCPerCustomerDTO;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.springframework.stereotype.Repository;

@Repository
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract {

    private IPDContractProduct pdContractProduct;

    /**
     * this method returns a list with the commission payable contracts of the given customerID that are valid on the given date
     */
    @Override
    public ArrayList getContractsForCommissionExtension(long customerID, Date artDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList contractsList = new ArrayList();
        Contract contract;

        try {
            // The customer link must cover the date as start date <= date < end date, and only
            // contracts flagged 'Y' for commission-payable sales are loaded.
            String sqlStatement = "" +
                    "select con.contract_id\n" +
                    "  from contract con, contractcustomer cc\n" +
                    " where cc.customer_link_id = ?\n" +
                    "   and cc.contract_id = con.contract_id\n" +
                    "   and cc.startdate <= ?\n" +
                    "   and cc.enddate > ?\n" +
                    "   and con.commisionpayablesales = 'Y'"; // 'Y' should be kept as a final field

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, artDate);
            stmt.setDate(3, artDate);

            rs = stmt.executeQuery();

            // Every matching contract is fully loaded through load before it is added to the list.
            while (rs.next()) {
                contract = new Contract(rs.getLong(1));
                load(contract);
                contractsList.add(contract);
            }

        } catch (ProcessCancelledException pce) {

            // Do nothing
        } catch (Exception e) {

            ExceptionHandlerServer.handle(e);
            // After a handled failure the caller gets whatever was collected before the error.
            return contractsList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        // After a ProcessCancelledException the contracts loaded so far are returned as a partial
        // list.
        return contractsList;
    }

    /**
     * Updates the contracts table where the deleted contact person is woven in
     */
    @Override
    public void updateContractForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            // The new name is read from the replacement contact person. If no such row exists, the
            // scalar subquery yields NULL and the name is cleared.
            sqlStatement = "update contract c\n" +
                    "   set c.contactperson_id  = ?,\n" +
                    "       c.contactpersonname = (select cp.name\n" +
                    "                                from contactperson cp\n" +
                    "                               where cp.contactperson_ID = ?)\n" +
                    " where c.contactperson_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            // The replacement ID is bound twice: once as the new contact person and once for the
            // name lookup.
            stmt.setLong(1, replaceContactPersonID);
            stmt.setLong(2, replaceContactPersonID);
            stmt.setLong(3, contactPersonID);

            stmt.executeUpdate();
        } catch (SQLException e) {

            // SQL errors are passed to the handler, and the method returns normally after that.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }// end of method updateContractForReplacedPerson

    @Override
    public boolean existsContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // This check matches only contracts whose end date exactly equals the old date. The
            // active variant below uses a strictly later end date instead.
            String sqlStatement = " select 1 " +
                    " from contract c " +
                    " where c.masteragreement_id = ? " +
                    " and c.enddate = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, masterAgreementID);
            stmt.setDate(2, ABSUtil.fromLongToDate(oldScheduledEndDateLong));

            rs = stmt.executeQuery();
            // Only the existence of a row matters; the selected value is ignored.
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }// End of method existsContractsWithOldScheduledEndDate

    @Override
    public boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Unlike the exact-match check above, this one looks for any contract ending strictly
            // after the given date.
            String sqlStatement = " select 1 " +
                    " from contract c " +
                    " where c.masteragreement_id = ? " +
                    " and c.enddate > ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, masterAgreementID);
            stmt.setDate(2, ABSUtil.fromLongToDate(oldScheduledEndDateLong));

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }// End of method existsActiveContractsWithOldScheduledEndDate

    @Override
    public void updateContractsWithNewScheduledEndDate(long masterAgreementID, Date oldScheduledEndDate, Date scheduledEndDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            // Only contracts whose end date exactly equals the old end date are moved. Contracts
            // already changed to another date are left as they are.
            sqlStatement = " update contract c " +
                    " set c.enddate = ? " +
                    " where c.masteragreement_id = ? " +
                    " and c.enddate = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setDate(1, scheduledEndDate);
            stmt.setLong(2, masterAgreementID);
            stmt.setDate(3, oldScheduledEndDate);

            stmt.executeUpdate();
        } catch (SQLException e) {

            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }// end of method updateContractsWithNewScheduledEndDate

    @Override
    public void updateExtendedContract(long contractID, long contractStartDateLong, int newDuration, long newEndDateLong, long renegotiatedDateLong) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

		try {
			int index = 1;

			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			Date startDate = ABSUtil.fromLongToDate(contractStartDateLong);
			Date renegotiatedDate = ABSUtil.fromLongToDate(renegotiatedDateLong);

			// The status ID is looked up with the JVM default locale.
			long extendedStatusID = AppServer.getInstance().getStatusID("CO","30", Locale.getDefault());
			long transactionTypeExtensionID = 705;

			sqlStatement = "\tupdate contract c " +
					" \tset c.enddate = ?, c.duration = ?, c.status_id = ?, c.transactiontype_id = ?, c.systemuser_id = ?, c.timestamp = ?, c.renegotiationdate = ? " +
					" where c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			// If the new end date lies before the contract start date, the start date is written
			// instead, so the stored end date is never earlier than the start. For example, an end
			// date one day before the start stores the start date itself.
			stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate,startDate)>=0?newEndDate:startDate);
			stmt.setInt(index++, newDuration);
			stmt.setLong(index++, extendedStatusID);
			stmt.setLong(index++, transactionTypeExtensionID);
			// Every update stamps the session user and the current server time onto the row.
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, renegotiatedDate);
			stmt.setLong(index++, contractID);

			stmt.executeUpdate();

		}catch(SQLException e){

			ExceptionHandlerServer.handle(e);
		} finally {
			// A failure while closing is reported through the handler and does not escape the
			// finally block.
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

    }// end of method updateExtendedContract

	@Override
	public void updateTerminatedContract(long contractID, long contractStartDateLong, long lostReasonCodeID, long lostCompetitorID, long newTerminationDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {

			int index = 1;
			Date newTerminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
			Date startDate = ABSUtil.fromLongToDate(contractStartDateLong);

			long terminatedStatusID = AppServer.getInstance().getStatusID("CO","50", Locale.getDefault());
			long transactionTypeTerminationID = 704;

			sqlStatement = "\tupdate contract c " +
					" \tset c.terminationdate = ?, c.enddate = ?, c.status_id = ?, c.transactiontype_id = ?, " +
					"c.lostreason_id = ?, c.lostcompetitor_id = ?, c.systemuser_id = ?, c.timestamp = ? " +
					" where c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(index++, newTerminationDate);
			// The end date gets the same clamp to the start date, but the termination date bound
			// just above is stored exactly as given. The two columns can therefore differ when
			// termination precedes the start.
			stmt.setDate(index++, ABSUtil.compareSQLDates(newTerminationDate,startDate)>=0?newTerminationDate:startDate);
			stmt.setLong(index++, terminatedStatusID);
			stmt.setLong(index++, transactionTypeTerminationID);
			// An ID of zero or below means no lost reason was given and is stored as NULL rather
			// than as the number. The lost competitor below follows the same rule.
			if (lostReasonCodeID > 0) {
				stmt.setLong(index++, lostReasonCodeID);
			} else {
				stmt.setNull(index++, Types.NUMERIC);
			}
			if (lostCompetitorID > 0) {
				stmt.setLong(index++, lostCompetitorID);
			} else {
				stmt.setNull(index++, Types.NUMERIC);
			}
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractID);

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
	}// end of method updateTerminatedContract

	@Override
	public void updateContractForComponentsProducts(long contractID, boolean allowNonContractProducts) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {

			int index = 1;

			sqlStatement = "\tupdate contract c " +
					" \tset c.allownoncontractproducts = ?, c.systemuser_id = ?, c.timestamp = ? " +
					" where c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			// The flag is stored as the string Y or N.
			stmt.setString(index++, allowNonContractProducts ? "Y" : "N");
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractID);

			stmt.executeUpdate();

		}catch(SQLException e){

			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}// end of method updateContractForComponentsProducts

	/**
	 * Updates the allowedNonContractEmbTemp element of Contract
	 *
	 * @throw ServerArchipelException
	 */
	@Override
	public void updateContractForEmblemTemplate(long contractID, boolean allowNonContractEmbTemp) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {

			sqlStatement = "update CONTRACT C " +
					"   set C.ALLOWNONCONTRACTEMBTEMP = ?, C.SYSTEMUSER_ID = ?, C.TIMESTAMP = ? " +
					" where C.CONTRACT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			// The flag is stored as Y or N, like the other contract flags.
			stmt.setString(index++, allowNonContractEmbTemp ? "Y": "N");
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractID);

			stmt.executeUpdate();

		}catch(SQLException e){

			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}// end of method updateContractForEmblemTemplate

	/**
	 * Checks if the user for which the fetchListForMaintenance is asked is the maintenance group of this Contract
	 *
	 * @throw ServerArchipelException
	 */
	@Override
	public boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// The union makes the check succeed either when the user belongs to the contract's
			// user group or when the contract has no user group at all. A contract without a group
			// therefore counts as maintainable by every user.
			String sqlStatement = " select 1 " +
					"  from contract c, systemuser su " +
					" where c.usergroup_id = su.usergroup_id " +
					"   and su.systemuser_id = ? " +
					"   and c.contract_id = ? " +
					"union " +
					"select 1 " +
					"  from contract c " +
					" where c.usergroup_id is null " +
					"   and c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, systemUserID);
			stmt.setLong(2, contractID);
			stmt.setLong(3, contractID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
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
	}// end of method isSystemUserInMaintenanceGroup

	/**
	 * this method checks if the customer has a currently valid contract.
	 * If yes it returns the first one found with its id, code and description, otherwise null.
	 */
	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// A customer link counts as started once its start date is on or before the later of
			// now and the customer's activation date. A link starting after today but before
			// activation therefore already qualifies. The end date bound is exclusive.
			String sqlStatement = "select c.contract_id, c.code, c.description " +
					"  from contract c, contractcustomer cc " +
					" where cc.customer_link_id = ? " +
					"   and cc.startdate <= (select greatest(sysdate, c2.dateactive) " +
					"                          from customer c2 " +
					"                         where c2.customer_id = ?) " +
					"   and cc.enddate > sysdate " +
					"   and cc.contract_id = c.contract_id ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerID);

			rs = stmt.executeQuery();

			// Only the first row is used. The query has no ordering, so which contract comes back
			// is not fixed when several match.
			if (rs.next()) {
				Contract contract = new Contract(rs.getLong(1));
				contract.setCode(rs.getString(2));
				contract.setDescription(rs.getString(3));
				return contract;
			}

		} catch (ProcessCancelledException pce) {
			// Do nothing
		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Cancellation and the no-match case both return null here.
		return null;
	}

	/**
	 * Returns the route service relevant contracts of the given customers valid on the route date,
	 * followed by the contracts coming from the plant.
	 */
	@Override
	public List<RSContractsDTO> getAllRSContractsForRA(List<Long> customerIDList, Date routeDate, long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RSContractsDTO> rsContractsDTOs = new ArrayList<>();
		List<RSContractsDTO> rsAllContractsList = new ArrayList<>();

		try {
			// The customer IDs are written into the SQL text by prepareConditionsForSqlInSplitted
			// and are not bound, so they add no placeholders. The four placeholders are, in order:
			// category in the ROUTESERVICECONTRACT case, route date against STARTDATE, route date
			// against ENDDATE, and category in the CATEGORY <> ? filter. Both date bounds are
			// inclusive here.
			String sqlStatement1 = "select unique CT.CONTRACT_ID,\n       CT.CODE,\n       CT.DESCRIPTION,\n       (case\n         when CT.CATEGORY = ? then\n          'Y'\n         else\n          'N'\n       end) as ROUTESERVICECONTRACT,\n       (case\n         when not exists (select 1\n                 from CONTRACTCOMPLIANCY CPL\n                where CPL.CONTRACT_ID = CT.CONTRACT_ID\n                  and CPL.CONTRACTATTRIBUTE_ID = 101\n                  and CPL.COMPLIANCYRULE = '2') then\n          'Y'\n         else\n          'N'\n       end) as BILLINGCANBEEDITED,\n       (case\n         when not exists (select 1\n                 from CONTRACTCOMPLIANCY CPL\n                where CPL.CONTRACT_ID = CT.CONTRACT_ID\n                  and CPL.CONTRACTATTRIBUTE_ID = 102\n                  and CPL.COMPLIANCYRULE = '2') then\n          'Y'\n         else\n          'N'\n       end) as LOGISTICSCANBEEDITED,\n       (case          when not exists (select 1                  from CONTRACTCOMPLIANCY CPL                 where CPL.CONTRACT_ID = CT.CONTRACT_ID                   and (CPL.CONTRACTATTRIBUTE_ID = 101 or                       CPL.CONTRACTATTRIBUTE_ID = 106 or                       CPL.CONTRACTATTRIBUTE_ID = 174)                   and CPL.COMPLIANCYRULE = '2') then           'Y'          else \t\t\t\t\t 'N'        end) as INSURANCECANBEEDITED, \t\t\t\tCC.CUSTOMER_LINK_ID\n  from CONTRACT CT, STATUS S, CONTRACTCUSTOMER CC\n where CT.STARTDATE <= ?\n   and CT.ENDDATE >= ?\n   and CT.STATUS_ID = S.STATUS_ID\n   and CC.CONTRACT_ID = CT.CONTRACT_ID\n   and (CT.CATEGORY <> ? and exists\n        (select 1\n           from CONTRACTPRODUCT CP\n          where CP.CONTRACT_ID = CT.CONTRACT_ID\n            and CP.PRODUCT_ID not in\n                (select CP2.PRODUCT_ID\n                   from CONTRACTPRODUCT CP2, PRODUCTLISTPERCUSTOMER PLPC\n                  where CP2.CONTRACT_ID = CT.CONTRACT_ID\n                    and PLPC.CUSTOMER_ID = CT.CUSTOMER_LINK_ID\n                    and CP2.PRODUCT_ID = PLPC.PRODUCT_ID\n                    and CP2.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID\n                    and (CP2.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or\n                        PLPC.SIZEDEFINITION_ID =\n                        (select SIZEDEFINITION_ID\n                            from SIZEDEFINITION\n                           where CODE = '*')))) and\n"
					+ ABSUtil.prepareConditionsForSqlInSplitted("CC.CUSTOMER_LINK_ID", customerIDList,
					customerIDList.size()) + ") \n   and S.CODE in (20, 30)\n";

			stmt = con.prepareStatement(sqlStatement1);
			int index = 1;
			// category 4 marks the route service contracts
			stmt.setInt(index++, 4);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			// This second category value feeds the CATEGORY <> ? filter, not the CASE at the top
			// of the select. Keep it in fourth position.
			stmt.setInt(index++, 4);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				RSContractsDTO rsContract = new RSContractsDTO();
				rsContract.setContract_id(rs.getLong(index++));
				rsContract.setCode(rs.getString(index++));
				rsContract.setDescription(rs.getString(index++));
				rsContract.setRouteServiceContract("Y".equals(rs.getString(index++)));
				rsContract.setBillingCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setLogisticsCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setInsuranceCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setCustomerID(rs.getLong(index++));
				// Each row fetched here triggers a further product query for that customer and
				// contract.
				rsContract.setRsContractProducList(pdContractProduct.getAllRSContractProductsForRA(rsContract.getCustomerID(),
						rsContract.getContract_id(), routeDate, plantID));

				// Each DTO gets its own one-element list that pairs its contract with the customer
				// of that row.
				List<RSCPerCustomerDTO> rscPerCustomer = new ArrayList<>();
				RSCPerCustomerDTO rscPerCustomerDTO = new RSCPerCustomerDTO();
				rscPerCustomerDTO.setRsContractsDto_id(rsContract.getContract_id());
				rscPerCustomerDTO.setCustomer_id(rsContract.getCustomerID());
				rscPerCustomer.add(rscPerCustomerDTO);
				rsContract.setRscPerCustomerList(rscPerCustomer);

				rsContractsDTOs.add(rsContract);
			}

			// The rows from the query above come first, followed by the plant contracts. The plant
			// query only runs after the first result set has been read completely.
			rsAllContractsList = Stream.concat(rsContractsDTOs.stream(),
					getRSContractsFromPlantForRA(customerIDList, routeDate, plantID).stream())
					.collect(Collectors.toList());

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A failure anywhere in the try returns this list. It is still empty at that point,
			// because it is only assigned once the concatenation succeeds.
			return rsAllContractsList;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rsAllContractsList;
	}

}
