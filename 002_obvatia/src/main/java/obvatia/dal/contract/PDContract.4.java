package obvatia.dal.contract;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * <p>This class contains all the referencing and querying classes to do with
 * <code>Contract</code>'s.</p>
 */
@Repository
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract {

	private IPDDialogFlexFields pdDialogFlexFields;

	/**
	 * This method returns a list of contracts that meet a criteria. It is
	 * intended to be used for search fields.
	 */
	@Override
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;

		int index;

		String orderByColumn = null;
		boolean justFirstRecord = false;

		try {
			if (pl != null) {
				proxyPL = new ProxyCallbackProgressListener(pl);
				proxyPL.setNoOfUnitsBar(100);
				proxyPL.startProcess();
				proxyPL.setMessage("");
			}

// DO SOME PRECHECKS

			SelectionCriteria.ConditionObject co = null;

			// Control conditions such as justFirstRecord, contractComponents and the ordering
			// fields are removed from sc before getSQLWhere, so they are not turned into column
			// filters.
			co = sc.getConditionForField("justFirstRecord");

			if (co != null) {
				justFirstRecord = ((Boolean) co.value).booleanValue();
				sc.removeCondition(co);
			}
			// if this condition exists, then contracts with components are wanted
			boolean existsComponents = false;
			co = sc.getAndRemoveCondition("contractComponents");
			if (co != null && ((Boolean) co.value).booleanValue()) {
				existsComponents = true;
			}

			// orderType is read only when orderByColumnName is present. orderByColumn is built but
			// never added to the statement, which always orders by CONTRACT.CODE.
			co = sc.getConditionForField("orderByColumnName");
			if (co != null) {
				orderByColumn = (String) co.value;
				sc.removeCondition(co);
				co = sc.getConditionForField("orderType");
				if (co != null) {
					orderByColumn += " " + (String) co.value;
					sc.removeCondition(co);
				}
			}
			boolean isMasterAgreementFilter = false;
			String sqlStatementSC = "";

			// This filter uses alias C from the CUSTOMER join in the main query, so it only works
			// inside that statement. The customer ID is inserted as a long, not bound.
			if (sc.getConditionForField("masterAgreementFilterForAddContractToCustomer") != null) {
				co = sc.getConditionForField("masterAgreementFilterForAddContractToCustomer");
				sqlStatementSC +=
					"   AND (CONTRACT.CURRENCY_ID IS NULL OR "
						+ "       CONTRACT.CURRENCY_ID = (SELECT CUST.CURRENCY_ID "
						+ "                           FROM CUSTOMER CUST "
						+ "                          WHERE CUST.CUSTOMER_ID = "
						+ ((Long) co.value).longValue()
						+ ")) "
						+ "   AND CONTRACT.STATUS_ID IN "
						+ "       (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN ("
						+ "20"
						+ ", "
						+ "30"
						+ "))"
						+ "\t\tAND (((CONTRACT.CUSTOMER_LINK_ID IS NOT NULL) AND "
						+ "       ((CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID) OR "
						+ "       (CONTRACT.CUSTOMER_LINK_ID = C.DEBTOR_ID) OR "
						+ "       (CONTRACT.CUSTOMER_LINK_ID = C.MASTERACCOUNT_ID))) OR "
						+ "       (CONTRACT.CUSTOMER_LINK_ID IS NULL))";

				sc.removeCondition(co);
				isMasterAgreementFilter = true;

			}

			String sqlcomp = "";
			if (existsComponents) {
				sqlcomp = getSQLContractHasComponents();
			}

			String sqlWhere = getSQLWhere(sc);

			sqlStatement = "SELECT CONTRACT.CONTRACT_ID, CONTRACT.CODE, CONTRACT.DESCRIPTION,\n"
				+ "\t\t\t\tCONTRACT.CONTRACTTYPE_ID, CONTRACT.OWNER, CONTRACT.CUSTOMER_LINK_ID,\n"
				+ "\t\t\t\tCONTRACT.STARTDATE, CONTRACT.ENDDATE, CONTRACT.SIGNDATE,\n"
				+ "\t\t\t\tCONTRACT.ACCOUNTMANAGER_ID, CONTRACT.DURATION, CONTRACT.TERMOFNOTICE,\n"
				+ "\t\t\t\tCONTRACT.TERMINATIONDATE, CONTRACT.AUTEXTENSIONPERIOD, CONTRACT.PURCHASEORDER,\n"
				+ "\t\t\t\tCONTRACT.SYSTEMUSER_ID, CONTRACT.TIMESTAMP, "
				+ "\t\t\t\tCT.CODE, CT.DESCRIPTION,\n"
				+ "\t\t\t\tEMPLOYEE.NAME\n"
				+ ",\t\t\t\tC.CUSTOMERNUMBER, C.NAME, "
				+ "\t\t\t\tSU.USERNAME, CONTRACT.RENEGOTIATIONDATE, "
				+ "\t\t\t\tCONTRACT.WARNPRICEINCREASE, CONTRACT.WARNDAYSPRICEINCREASE, CONTRACT.CATEGORY, CONTRACT.MASTERAGREEMENT_ID, "
				+ "\t\t\t\tMA.CODE, MA.DESCRIPTION, CTP.COMPLIANCYTEMPLATE_ID, CTP.CODE, CTP.DESCRIPTION, CONTRACT.GARMENTSCONTRACT, CONTRACT.CURRENCY_ID,"
				+ "        CONTRACT.SALESEMPLOYEE2_ID, CONTRACT.SALESEMPLOYEE1PERCENTAGE, CONTRACT.SALESEMPLOYEE2PERCENTAGE "
				+ "  FROM CONTRACT LEFT OUTER JOIN CUSTOMER C ON CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID \n"
				+ "               LEFT OUTER JOIN EMPLOYEE ON CONTRACT.ACCOUNTMANAGER_ID  = EMPLOYEE.EMPLOYEE_ID \n"
				+ "               LEFT OUTER JOIN SYSTEMUSER SU ON CONTRACT.SYSTEMUSER_ID = SU.SYSTEMUSER_ID "
				+ "\t\t\t\t\t\t\t\tLEFT OUTER JOIN MASTERAGREEMENT MA ON CONTRACT.MASTERAGREEMENT_ID = MA.MASTERAGREEMENT_ID"
				+ "\t\t\t\t\t\t\t\tLEFT OUTER JOIN COMPLIANCYTEMPLATE CTP ON CTP.COMPLIANCYTEMPLATE_ID = CONTRACT.COMPLIANCYTEMPLATE_ID,"
				+ "       CONTRACTTYPE CT\n" +
				" WHERE CONTRACT.CONTRACTTYPE_ID = CT.CONTRACTTYPE_ID \n" +
				sqlcomp;

			// The extra filter follows the fixed join condition and the components clause, and
			// comes before the generic WHERE clause, which is prefixed with AND.
			sqlStatement += sqlStatementSC;

			if (sqlWhere != null) {
				sqlStatement += "AND " + sqlWhere;
			}
			sqlStatement += " ORDER BY CONTRACT.CODE ";

			// A scrollable result set is needed so the row count can be read with last() and the
			// cursor returned with beforeFirst() for the progress bar.
			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Bind values exist only for conditions turned into the WHERE clause by getSQLWhere;
			// the filters removed earlier add no parameters.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			dataArray = new ArrayList(rs.getFetchSize());

			boolean oneRecordFound = false;
			// The progress bar is sized to the row count; with no rows it keeps the initial 100
			// units.
			if (proxyPL != null && rs.last()) {
				int unitsBar = rs.getRow();
				if (unitsBar > 0) {
					proxyPL.setNoOfUnitsBar(unitsBar);
				}
				rs.beforeFirst();
			}

			while (rs.next()) {
				// Columns are read strictly by position, so index must advance exactly once per
				// SELECT column in SELECT order; every null branch below skips the same number of
				// columns its other branch would have read.
				index = 1;
				// there is at least one record
				oneRecordFound = true;
				Contract contract = new Contract(rs.getLong(index++));
				contract.setCode(rs.getString(index++));

				contract.setDescription(rs.getString(index++));

				contract.setContractType(new ContractType(rs.getLong(index++)));

				contract.setOwner(rs.getString(index++));

				long idCust = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCustomer(null);
				} else {
					contract.setCustomer(new Customer(idCust));
				}

				contract.setStartDate(rs.getDate(index++));

				contract.setEndDate(rs.getDate(index++));

				contract.setSignDate(rs.getDate(index++));

				long idAccMgr = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setAccountManager(null);
				} else {
					contract.setAccountManager(new Employee(idAccMgr));
				}

				contract.setDuration(rs.getShort(index++));

				contract.setTermOfNotice(rs.getShort(index++));

				contract.setTerminationDate(rs.getDate(index++));

				contract.setAutExtensionPeriod(rs.getShort(index++));

				contract.setPurchaseOrder(rs.getString(index++));

				contract.setSystemUserID(rs.getLong(index++));

				contract.setTimestamp(rs.getTimestamp(index++));

				contract.getContractType().setCode(rs.getString(index++));

				contract.getContractType().setDescription(rs.getString(index++));

				if (contract.getAccountManager() != null)
					contract.getAccountManager().setName(rs.getString(index++));
				else {
					// The account manager name column is skipped when the ID was null, so the
					// following reads stay aligned with the SELECT list.
					index++;
				}

				if (contract.getCustomer() != null) {
					contract.getCustomer().setNumber(rs.getLong(index++));
					contract.getCustomer().setName(rs.getString(index++));
				} else {
					// Customer number and name are two columns; both are skipped when the customer
					// link ID was null.
					index++;
					index++;
				}

				contract.setSystemUserName(rs.getString(index++));
				contract.setRenegotiationDate(rs.getDate(index++));
				contract.setWarnPriceIncrease("Y".equals(rs.getString(index++)));
				contract.setWarnPriceIncreaseDays(rs.getShort(index++));
				contract.setCategory(rs.getInt(index++));
				// The master agreement and compliancy template IDs are read with getInt, so IDs
				// larger than the int range will not survive the read.
				long masterAgreementID = rs.getInt(index++);
				if (!rs.wasNull()) {
					contract.setMasterAgreement(new MasterAgreement(masterAgreementID));
					contract.getMasterAgreement().setCode(rs.getString(index++));
					contract.getMasterAgreement().setDescription(rs.getString(index++));
				} else {
					index++;
					index++;
				}

				long compliancyTemplateID = rs.getInt(index++);
				if (!rs.wasNull()) {
					contract.setCompliancyTemplate(new CompliancyTemplate(compliancyTemplateID));
					contract.getCompliancyTemplate().setCode(rs.getString(index++));
					contract.getCompliancyTemplate().setDescription(rs.getString(index++));
				} else {
					index++;
					index++;
				}

				contract.setGarmentsContract(rs.getInt(index++));
				// A Currency is always created; a NULL currency ID becomes ID 0.
				contract.setCurrency(new Currency(rs.getLong(index++)));

				long salesEmployee2Id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setSalesEmployee2(null);
				} else {
					contract.setSalesEmployee2(new Employee(salesEmployee2Id));
				}

				contract.setSalesEmployee1Percentage(rs.getDouble(index++));
				contract.setSalesEmployee2Percentage(rs.getDouble(index++));

				populateFlexFields(contract);

				dataArray.add(contract);

				if (proxyPL != null) {
					proxyPL.incrementBar();
					proxyPL.setMessage("");
				}
				// With justFirstRecord set, only the first row in contract code order is returned.
				if (justFirstRecord)
					break;
			}
			// nothing found for a given contract code: tell the user which of the other conditions did not match
			if (!oneRecordFound && sqlWhere != null && sqlWhere.indexOf("CONTRACT.CODE = ?") >= 0) {
				String errorMsg = "";
				String newSql = "SELECT distinct CONTRACT.CONTRACT_ID ";

				int noOfCond = sc.getNoConditions();
				int posToTakeObject = 0;
				int saveIndexContractCode = 0;

				StringBuilder newSqlSB = new StringBuilder();

				// The code condition is bound as the only parameter; every other condition field
				// becomes an extra selected column, in condition order, starting at column 2.
				for (int i = 0; i < noOfCond; i++) {
					if (sc.getField(i).equals("code")) {
						saveIndexContractCode = i;
					} else
						newSqlSB.append(", " + getDBColumnByProperty(sc.getField(i)));
				}
				newSql += newSqlSB.toString()
					+ " FROM CONTRACT LEFT OUTER JOIN CUSTOMER C ON CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
					+ " WHERE CONTRACT.CODE = ? ";

				stmt.close();
				stmt = con.prepareStatement(newSql);
				stmt.setObject(1, sc.getValue(saveIndexContractCode));

				rs = stmt.executeQuery();
				if (rs.next()) {
					for (int i = 0; i < noOfCond; i++) {
						// Column 1 is CONTRACT_ID, so condition i sits at column i + 2. This holds
						// only while the code condition is the last one; a code condition earlier
						// in the list shifts the later columns by one.
						posToTakeObject = i + 2;
						if (!sc.getField(i).equals("code")) {
							Object dbObj = rs.getObject(posToTakeObject);
							Object wantedObg = sc.getValue(i);

							if (sc.getField(i).equals("description")) {
								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, rs.getString(posToTakeObject))) {
									errorMsg += "\n - " + getResourceBundle().getString("msgPDContract1") + rs.getString(posToTakeObject);
								}
							} else if (sc.getField(i).equals("customernumber")) {
								long customerNr = rs.getLong(posToTakeObject);
								Long customerNrLong = Long.valueOf(customerNr);
								if (rs.wasNull())
									customerNrLong = null;

								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, customerNrLong)) {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract3");
								} else {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract2") + customerNr;
								}
							} else if (sc.getField(i).equals("customername")) {
								String customerName = rs.getString(posToTakeObject);
								if (rs.wasNull())
									customerName = null;

								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, customerName)) {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract3");
								} else {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract2") + customerName;
								}
							} else {
								boolean noMatching = false;
								// Numeric conditions compare against the column read as long, with
								// SQL NULL read as 0.
								if (wantedObg instanceof Long || wantedObg instanceof Integer) {
									long dbObjAsLong = rs.getLong(posToTakeObject);
									if (rs.wasNull())
										dbObjAsLong = 0;
									if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, Long.valueOf(dbObjAsLong))) {
										errorMsg +=
											"\n -  "
												+ getResourceBundle().getString("msgPDCustomer15")
												+ " "
												+ getDBColumnByProperty(sc.getField(i))
												+ ". "
												+ getResourceBundle().getString("msgPDCustomer37")
												+ " "
												+ dbObjAsLong
												+ ", "
												+ getResourceBundle().getString("msgPDCustomer38")
												+ " "
												+ getMsgShouldBe(sc.getRelOperator(i))
												+ " "
												+ wantedObg;
										noMatching = true;
									}
								} else if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, dbObj)) {
									errorMsg +=
										"\n -  "
											+ getResourceBundle().getString("msgPDCustomer15")
											+ " "
											+ getDBColumnByProperty(sc.getField(i))
											+ ". "
											+ getResourceBundle().getString("msgPDCustomer37")
											+ " "
											+ dbObj
											+ ", "
											+ getResourceBundle().getString("msgPDCustomer38")
											+ " "
											+ getMsgShouldBe(sc.getRelOperator(i))
											+ " ";
									if (wantedObg instanceof Boolean)
										errorMsg += ((Boolean) wantedObg).booleanValue() ? "Y" : "N";
									else
										errorMsg += wantedObg;
									noMatching = true;
								}

								// When the other values do match, the failing condition is taken
								// to be the components filter, if one was requested.
								if (existsComponents && !noMatching) {
									errorMsg += "\n -  " + getResourceBundle().getString("msgNoComponents");
								}
							}
							posToTakeObject++;
						}
					}
					// The master agreement filter is not part of the diagnostic query, so it is
					// named as a possible reason without being checked.
					if (isMasterAgreementFilter) {
						errorMsg += "\n -  " + getResourceBundle().getString("msgMasterAgreementFilter");
					}

				} else {
					// No contract has this code at all.
					errorMsg = "\n - " + getResourceBundle().getString("msgPDContract4");
				}
				throw new WarningException(errorMsg, "");
			}

		} catch (ProcessCancelledException pce) {
			// cancelled: return the contracts read so far
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Other failures are passed to the handler and the method returns null instead of a
			// list.
			dataArray = null;
		} finally {
			try {
				// Closes the result set and statement from whichever query ran last; the first
				// statement was already closed before the diagnostic query replaced it.
				DbUtils.close(rs, stmt);
				if (proxyPL != null)
					proxyPL.endProcess(getSession());
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	private void populateFlexFields(Contract contract) throws ServerArchipelException {
		// Flex fields are loaded with one extra call per contract, keyed by ID and the simple
		// class name.
		if (hasFlexFields()) {
			contract.setAllDialogFlexFields(pdDialogFlexFields.loadAll(contract.getID(), Contract.class.getSimpleName()));
		}
	}

	/**
	 * Returns the DB table column for a specified property name of the bean.
	 *
	 * @param propertyName property name
	 * @return String DB table column matching the property name
	 */
	@Override
	public String getDBColumnByProperty(String propertyName) {
		// These names must match the field names used in SelectionCriteria. An unknown name
		// throws, which also ends the diagnostic query path with an error.
		if (propertyName.equals("code"))
			return "CONTRACT.CODE";
		else if (propertyName.equals("description"))
			return "CONTRACT.DESCRIPTION";
		else if (propertyName.equals("customernumber"))
			return "C.CUSTOMERNUMBER";
		else if (propertyName.equals("customername"))
			return "C.NAME";
		else if (propertyName.equals("startDate"))
			return "CONTRACT.STARTDATE";
		else if (propertyName.equals("endDate"))
			return "CONTRACT.ENDDATE";
		else if (propertyName.equals("terminationDate"))
			return "CONTRACT.TERMINATIONDATE";
		else if (propertyName.equals("renegotiationDate"))
			return "CONTRACT.RENEGOTIATIONDATE";
		else if (propertyName.equals("warnpriceincrease"))
			return "CONTRACT.WARNPRICEINCREASE";
		else if (propertyName.equals("warndayspriceincrease"))
			return "CONTRACT.WARNDAYSPRICEINCREASE";
		else if (propertyName.equals("contractType"))
			return "CONTRACT.CONTRACTTYPE_ID";
		else if (propertyName.equals("contractCategory"))
			return "CONTRACT.CATEGORY";
		else if (propertyName.equals("masteragreement_id"))
			return "CONTRACT.MASTERAGREEMENT_ID";
		else if (propertyName.equals("customer_link_id"))
			return "CONTRACT.CUSTOMER_LINK_ID";
		else if (propertyName.equals("compliancytemplate_id"))
			return "CONTRACT.COMPLIANCYTEMPLATE_ID";
		throw new IllegalArgumentException("Wrong column property name : " + propertyName);
	}

}
