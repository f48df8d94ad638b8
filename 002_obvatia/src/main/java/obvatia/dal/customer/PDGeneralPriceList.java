/*
 * Stores general price lists and answers the lookups built around them: links to contracts,
 * assignments to customers, the default insurance list, price index codes and the ratification of
 * pending price lines. Single-row create, store, load and remove run through the inherited
 * delegate flow using the SQL strings set in the constructor. createOrStore binds columns and
 * loadInfo reads them in exactly that SQL order, while the before- and after-store hooks write
 * price lines, user-group links and the default flag around the row write. Query methods take
 * their connection from Transaction.getConnection, close only their own statements and result
 * sets, and pass most failures to ExceptionHandlerServer. Optional steps depend on the EASYCARE
 * and PRICELISTUSERGROUPACCESS modules reported by AppServer.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListUserGroup;
import obvatia.bl.customer.PriceUpdates;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Typed delegate for GeneralPriceList; the inherited create, store, load and remove flow calls the
 * hooks and binding methods overridden below, so their column order must stay in step with the SQL
 * strings set in the constructor.
 */
@Repository
public final class PDGeneralPriceList extends PersistenceDelegate<GeneralPriceList> implements IPDGeneralPriceList {
	
	/**
	 * Per-customer price list delegate; used only by actionsBeforeStorePO, which hands it the
	 * previous and the new default insurance list id when the default changes.
	 */
	private IPDPriceListPerCustomer pdPriceListPerCustomer;
	
	/**
	 * Fills the inherited SQL strings. The column order in CREATE and STORE is the bind order used
	 * by createOrStore (id first on create, id last on store), and the column order in LOAD is the
	 * read order used by loadInfo, so a column added or moved here must be moved in those two
	 * methods as well.
	 */
	public PDGeneralPriceList() {
        // Eighteen columns matched by eighteen placeholders; GENERALPRICELIST_ID leads because
        // createOrStore binds the newly fetched id as parameter 1 before the data columns.
        CREATE = "insert into GENERALPRICELIST (GENERALPRICELIST_ID, PRICETYPE, CODE, DESCRIPTION, "
    		+ "ACTIVE, AUTOPRICEUPDATE,PRICEINDEXCODE, CURRENCY_ID, SYSTEMUSER_ID, TIMESTAMP, "
    		+ "USAGE, USERGROUP_ID, AUTHORISED_ID,AUTHORISEDTIMESTAMP, CHAIN_ID, PRICEUPDATELOCKDATE, SALESVOLUMEPRICE, DEFAULTPRICELIST) "
    		+ "values (" + getParams(18) + ")";
        
        // Same seventeen data columns as CREATE, in the same order, with the id moved into the
        // WHERE clause so createOrStore can bind it last with the same counter.
        STORE = "update GENERALPRICELIST set PRICETYPE = ?, CODE = ?, DESCRIPTION = ?, "
            + "ACTIVE = ?, AUTOPRICEUPDATE = ?, PRICEINDEXCODE = ?, CURRENCY_ID = ?, "
            + "SYSTEMUSER_ID = ?, TIMESTAMP = ?, USAGE = ?, USERGROUP_ID = ?, AUTHORISED_ID = ?, AUTHORISEDTIMESTAMP = ?, "
            + "CHAIN_ID = ?, PRICEUPDATELOCKDATE = ?, SALESVOLUMEPRICE = ?, DEFAULTPRICELIST = ?"
            + "where GENERALPRICELIST_ID = ? ";
        
        // DEFAULTPRICELIST comes before SALESVOLUMEPRICE here, the reverse of CREATE and STORE;
        // loadInfo reads them in this order, so the two lists must not be aligned by copying one
        // onto the other.
        LOAD = "select GENERALPRICELIST_ID, PRICETYPE, CODE, DESCRIPTION, ACTIVE, AUTOPRICEUPDATE, "
    		+ "PRICEINDEXCODE, CURRENCY_ID, SYSTEMUSER_ID, TIMESTAMP, USAGE, USERGROUP_ID, AUTHORISED_ID,"
    		+ "AUTHORISEDTIMESTAMP, CHAIN_ID, PRICEUPDATELOCKDATE, DEFAULTPRICELIST, SALESVOLUMEPRICE from GENERALPRICELIST where GENERALPRICELIST_ID = ? ";
        
        REMOVE = "delete from GENERALPRICELIST where GENERALPRICELIST_ID = ? ";
    }

	/**
	 * Runs before the row is written, so getDefaultGeneralPriceList still returns the list
	 * currently flagged default in the database; the flag itself is moved only afterwards, by
	 * updateDefaultPriceList in actionsAfterStorePO.
	 */
	@Override
	protected void actionsBeforeStorePO(GeneralPriceList obj) throws ServerArchipelException {
		if (this.hasEasyCare()) {		// this logic is only carried out for EASYCARE solution
			GeneralPriceList gpl = (GeneralPriceList) obj;
			// Only an insurance list (type 9) marked as default triggers the change; any other
			// list, or an insurance list not marked default, returns without effect.
			if (gpl.getPriceType() != 9 || !gpl.isDefaultPriceList()) { 
				return;
			}
			
			// Yields -1 when no insurance list is flagged yet, and that value is passed on as the
			// old id. Example: list 40 becoming default while list 12 holds the flag calls
			// changeDefaultGeneralPriceList(12, 40).
			long old_id = getDefaultGeneralPriceList();
			// Saving the list that already holds the default flag needs no change, so the
			// per-customer delegate is not called.
			if (old_id == gpl.getID()) {
				return;
			}
			
			pdPriceListPerCustomer.changeDefaultGeneralPriceList(old_id, gpl.getID());
		}
	}
	
	/**
	 * Shared by create and store. Price lines are saved under the list id first; with EASYCARE the
	 * default flag is then made unique among insurance lists, and with the user-group module the
	 * list's user-group links are saved too.
	 */
	@Override
	public void actionsAfterStorePO(GeneralPriceList obj) throws ServerArchipelException {
    	
		GeneralPriceList gpl = (GeneralPriceList)obj;
        // Uses the id on the object, which on create is the one createOrStore set before executing
        // the insert.
        genericStoreAll(gpl.getID(), gpl.getPriceLines());
        
        // Same condition as in actionsBeforeStorePO; without the isDefaultPriceList check every
        // saved insurance list would take the default flag from the others.
        if (this.hasEasyCare() && gpl.isDefaultPriceList() && gpl.getPriceType() == 9) {
        	updateDefaultPriceList(gpl.getID(), true);
        }
        
        // A null collection skips the save, so stored links stay as they are; loadDetails fills
        // this collection only when the same module is present.
        if(hasPriceListUserGroupAccess() && gpl.getAllUserGroupsPerPriceList() != null){
        	genericStoreAll(gpl.getID(), gpl.getAllUserGroupsPerPriceList());
        }
    }

    /**
     * A new list needs the same follow-up writes as an updated one, so creation reuses the store
     * hook unchanged.
     */
    @Override
    public void actionsAfterCreatePO(GeneralPriceList obj) throws ServerArchipelException {
       
    	actionsAfterStorePO(obj);
    }
    
    /**
     * Builds a list query from the selection criteria. The special fields chainIdOrNull,
     * loadcontractpricelist and currentUserGroup are pulled out first because they are not plain
     * column filters; only the remaining conditions are rendered by getSQLWhere. Placeholders
     * appear in the order chain, user group, remaining criteria, and are bound in that order.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // Default true: only an explicit "N" in loadcontractpricelist skips the contract lookup,
        // which otherwise costs one extra query per returned list.
        boolean loadContractPriceList = true;
        // Currencies already loaded in this call, keyed by id, so each currency is read once and
        // every list with the same currency ends up sharing one object.
        HashMap<Long, Currency> currencies = new HashMap<Long, Currency>();
        
        try {
        	
            String sqlStatement   = "SELECT A.GENERALPRICELIST_ID, "
                                  + "A.PRICETYPE, A.CODE, A.DESCRIPTION, A.ACTIVE, A.AUTOPRICEUPDATE, "
                                  + "A.PRICEINDEXCODE, A.CURRENCY_ID, A.SYSTEMUSER_ID, "
                                  + "A.TIMESTAMP, A.USAGE, A.USERGROUP_ID, A.AUTHORISED_ID, A.AUTHORISEDTIMESTAMP "
                                  + ", A.CHAIN_ID, A.PRICEUPDATELOCKDATE, A.DEFAULTPRICELIST "
                                  + "FROM GENERALPRICELIST A, CURRENCY B "
                                  + "WHERE A.CURRENCY_ID = B.CURRENCY_ID ";
            
            long chainId = -1;
            boolean filterOnChain = false;
            // Each special condition is removed from the criteria after use so getSQLWhere does
            // not render it a second time as a column filter; the value must be a Long, any other
            // type fails the cast.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("chainIdOrNull");
            if (co != null) {
            	
            	chainId = (Long) co.value;
            	sqlStatement += "\n   and (a.chain_id is null or a.chain_id = ?) ";		//if chain_id is null indicates that the price list can be applied to the currently selected customer also
            	sc.removeCondition(co);
            	filterOnChain = true;
            }
            
            co = sc.getConditionForField("loadcontractpricelist");
            if (co != null) {
            	
            	// Any value other than "N" keeps contract loading on; the condition is removed
            	// either way.
            	if ("N".equals((String) co.value)) {
            		loadContractPriceList = false;
            	}
            	sc.removeCondition(co);
            }
            //filtreaza pe price list-urile care sa aiba id ul in tabela de price list user group asociat cu userul current 
            long currentUserGroupID = -1;
    		if (sc != null) {
				co = sc.getConditionForField("currentUserGroup");
				if (co != null) {
					currentUserGroupID = (Long) co.value;
					if(currentUserGroupID > -1){
						sqlStatement += " AND EXISTS (SELECT 1 FROM PRICELISTUSERGROUP PLUG " + "WHERE PLUG.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID "
								+ "AND PLUG.USERGROUP_ID = ?)";
					}
					sc.removeCondition(co);
				}
    		}
           	// Rendered only after the special conditions were removed, so just ordinary property
           	// filters remain, translated through getDBColumnByProperty; null when nothing is left.
           	String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
           
            stmt       = con.prepareStatement(sqlStatement);
            
            // Bind positions follow the textual order of the placeholders. Example: with both the
            // chain and the user-group filter set, the chain id goes to 1, the user group to 2 and
            // the criteria start at 3.
            int idx = 1;			
            if (filterOnChain) {
            	stmt.setLong(idx++, chainId);
            }
            // Appended and bound under the same condition: the id is above -1.
            if (currentUserGroupID > -1){
            	stmt.setLong(idx++, currentUserGroupID);
            }
            // Criteria binding starts at idx, after the custom parameters, so it must stay the
            // last bind.
            if(sqlWhere != null) doBindVariables(idx, stmt, sc);
            rs = stmt.executeQuery();
            // getFetchSize only sizes the list initially; the list still grows with every added
            // row.
            al = new ArrayList(rs.getFetchSize());
            
            idx = 1;
            long id = 0;
            
            while (rs.next()) {
                
            	// Reset for every row; columns are read strictly in SELECT order, seventeen in
            	// all, ending with DEFAULTPRICELIST.
            	idx = 1;
            	id = rs.getLong(idx++);
                
            	GeneralPriceList generalpricelist = new GeneralPriceList(id);
                generalpricelist.setPriceType(rs.getShort(idx++));
                generalpricelist.setCode(rs.getString(idx++));
                generalpricelist.setDescription(rs.getString(idx++));
                // ACTIVE and AUTOPRICEUPDATE are stored as Y/N text; any value other than "Y" is
                // read as false.
                generalpricelist.setActive(rs.getString(idx++).equals("Y"));
                generalpricelist.setAutoPriceUpdate(rs.getString(idx++).equals("Y"));
                generalpricelist.setPriceIndexCode(rs.getString(idx++));
                generalpricelist.setCurrency(new Currency(rs.getLong(idx++)));
                generalpricelist.setSystemUserID(rs.getLong(idx++));
                generalpricelist.setTimestamp(rs.getTimestamp(idx++));
                generalpricelist.setUsage(rs.getInt(idx++));
                
                // The nullable foreign keys (user group, authorised user, chain) reuse id and test
                // wasNull right after each getLong, because getLong returns 0 for SQL NULL and 0
                // would otherwise become a reference to id 0.
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                	generalpricelist.setUserGroup(null);
                }
                else {
                	generalpricelist.setUserGroup(new UserGroup(id));
                }
                
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                	generalpricelist.setAuthorisedUser(null);
                }
                else {
                	generalpricelist.setAuthorisedUser(new SysUserProfile(id));
                }
                
                generalpricelist.setAuthorisedTimestamp(rs.getTimestamp(idx++));

                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                	generalpricelist.setChain(null);
                }
                else {
                	generalpricelist.setChain(new Chain(id));
                }

                generalpricelist.setPriceUpdateLockDate(rs.getDate(idx++));
                // Written as "Y".equals so a null DEFAULTPRICELIST is read as false.
                generalpricelist.setDefaultPriceList("Y".equals(rs.getString(idx++)));
                
            	if (loadContractPriceList) {
		            // -1 means no contract filter, so the link with the latest start date across
		            // all contracts is attached.
		            generalpricelist.setContractPriceList(getContractPriceList(generalpricelist.getID(), -1));
            	}

            	//pentru a avea doar o singura instanta pt fiecare Currency
            	if (currencies.containsKey(generalpricelist.getCurrency().getID()) == false) {
	                // Loading happens once per currency id; for later rows with the same id the
	                // next line swaps the freshly created id-only Currency for the cached loaded
	                // one.
	                genericLoadInfo(generalpricelist.getCurrency());
	                currencies.put(generalpricelist.getCurrency().getID(), generalpricelist.getCurrency());
            	}
            	generalpricelist.setCurrency(currencies.get(generalpricelist.getCurrency().getID()));
            	
                al.add(generalpricelist);
            }
        } catch (SQLException pDfwExcep) {
        	// SQL errors go to the handler; if it returns, the caller receives the rows built so
        	// far, or null when the failure came before the list was created.
        	ExceptionHandlerServer.handle(pDfwExcep);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
	
	/**
	 * Column-driven grid loading is delegated to GeneralPDPriceListHelper, which receives the
	 * visible column specification, the criteria, this delegate and the current session.
	 */
	@Override
	public ArrayList getCollectionForGrid(String visibleColumnsSpecification, SelectionCriteria c) throws ServerArchipelException {
		return new GeneralPDPriceListHelper().dynamicGetCollection(visibleColumnsSpecification, c, this, getSession());
	}
	
    /**
     * Loads general price lists; for contract usage 1, data from the assigned contract price list
     * is added to the loaded objects, otherwise the contract price list is left empty.
     */
    @Override
    public ArrayList getCollectionForCombo_MAManagement(SelectionCriteria sc) throws ServerArchipelException {
    	
        // Builds one of two statements. Contract usage 1 joins each list to contract price lists
        // of the customer's contracts still running after today and, if the customer allows other
        // lists, appends by UNION ALL the lists that no contract uses; usage 0 runs only that
        // second part. Both yield 25 columns, the non-contract rows padding columns 16 to 25 with
        // constants.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long customerID = 0;
        long masterAccountID = 0;
        boolean custAllowsOtherPriceLists = false;
        int contractUsage = 0;
        String sqlStatementB = "";
        // Today's date is bound to both end-date checks, so only contract customers and contract
        // price lists ending after today qualify.
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        
        try {
        	
            String sqlColumns = " SELECT A.GENERALPRICELIST_ID, "
                              + "A.PRICETYPE, A.CODE, A.DESCRIPTION, A.ACTIVE, A.AUTOPRICEUPDATE, "
                              + "A.PRICEINDEXCODE, A.CURRENCY_ID, \n"
                              + "A.SYSTEMUSER_ID, A.TIMESTAMP, A.USAGE, A.USERGROUP_ID, A.AUTHORISED_ID, A.AUTHORISEDTIMESTAMP, priceUpdateLockDate \n ";
        
            String sqlTables = " FROM GENERALPRICELIST A, CURRENCY B ";
            
            String sqlWhereClause = " WHERE A.CURRENCY_ID = B.CURRENCY_ID ";
            	
            // The value must be an Integer; without the condition the usage stays 0 and only
            // non-contract lists are returned.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("contractUsage");
            if (co != null) {
            	
	            contractUsage = ((Integer) co.value).intValue();
            	sc.removeCondition(co);
            }
            long chainId = -1;
            boolean addChainSelection = false;
            // Read into locals and removed so the chain filter can be placed in sqlWhereClause,
            // which both union branches repeat.
            co = sc.getConditionForField("chainIdOrNull");
            if (co != null) {
            	
            	chainId = (Long) co.value;
            	addChainSelection = true;
            	sc.removeCondition(co);
            }
            if (addChainSelection) {
            	sqlWhereClause += "\n   and (a.chain_id is null or a.chain_id = ?) ";		//if chain_id is null indicates that the price list can be applied to the currently selected customer also
            }
            
          	//filtreaza pe price list-urile care sa aiba id ul in tabela de price list user group asociat cu userul current 
            long currentUserGroupID = -1;
    		if (sc != null) {
				co = sc.getConditionForField("currentUserGroup");
				if (co != null) {
					currentUserGroupID = (Long) co.value;
					if(currentUserGroupID > -1){
						sqlWhereClause += " AND EXISTS (SELECT 1 FROM PRICELISTUSERGROUP PLUG " + "WHERE PLUG.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID "
								+ "AND PLUG.USERGROUP_ID = ?)";
					}
					sc.removeCondition(co);
				}
    		}
            
            // the customer's options are no columns, whatever its contract usage
            co = sc.getConditionForField("customerID");
            if (co != null) {
            	
            	customerID = (Long) co.value;
            	sc.removeCondition(co);
            }
    			
            co = sc.getConditionForField("masterAccountID");
            if (co != null) {
            	
            	masterAccountID = (Long) co.value;
            	sc.removeCondition(co);
            }
            
            // Without this condition the UNION ALL branch is left out and usage 1 returns only
            // contract-linked lists.
            co = sc.getConditionForField("custAllowsOtherPriceLists");
            if (co != null) {
            	
            	custAllowsOtherPriceLists = ((Boolean) co.value).booleanValue();
            	sc.removeCondition(co);
            }

    		// Criteria are appended to sqlWhereClause before it is copied into the statement, so
    		// both union branches carry the same filters and both need them bound.
    		if (contractUsage == 1) {

            	String sqlWhere = getSQLWhere(sc);
            	if (sqlWhere != null) {
            		sqlWhereClause += " AND " + sqlWhere;
            	}
    			
                // Column 25 depends on the master account: when the customer has a master account
                // other than itself, a subselect returns the contract id only if the master
                // account is linked to the same contract; otherwise CC.CONTRACT_ID fills the slot
                // so the column count stays 25 either way.
                String sqlStatement = sqlColumns 
                                    + ", CPL.CONTRACTPRICELIST_ID, CPL.AGREED, CC.CONTRACT_ID, CONTRACTCUSTOMER_ID, CC.STARTDATE, CC.ENDDATE, "
                                    + " C.CODE, C.DESCRIPTION, C.terminationdate "
                                    + ((masterAccountID > 0) && (masterAccountID != customerID) ? 
                                    		", (SELECT CC_MA.CONTRACT_ID FROM CONTRACTCUSTOMER CC_MA " +
                                      	   "WHERE CC_MA.CUSTOMER_LINK_ID = ? AND CC_MA.CONTRACT_ID = C.CONTRACT_ID) " :
                                    		", CC.CONTRACT_ID ")
                                    + sqlTables
                                    + ", CONTRACTPRICELIST CPL, CONTRACTCUSTOMER CC, CONTRACT C \n "
                                    + sqlWhereClause + " AND A.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID AND\n"
                                    + "CPL.CONTRACT_ID = CC.CONTRACT_ID AND\n"
                                    + "C.CONTRACT_ID = CC.CONTRACT_ID AND\n"
                                    + "CC.CUSTOMER_LINK_ID = ? AND\n"  
                                    + "CC.ENDDATE > ? AND\n"
                                    + "CPL.ENDDATE > ? \n ";
                if (custAllowsOtherPriceLists) {
                	
                	sqlStatement += " UNION ALL \n ";
                    // The -1 in column 16 tells the row reader that no contract price list exists;
                    // the remaining nine constants only pad the row to the union's width.
                    sqlStatementB = sqlColumns 
                    		      + ", -1, null, -1, -1, null, null, null, null, null, -1 "
                    		      + sqlTables  
                                  + sqlWhereClause
                                  + " AND not exists (select CP.CONTRACTPRICELIST_ID FROM CONTRACTPRICELIST CP WHERE CP.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID )";
                                  
                	sqlStatement += sqlStatementB;
                }
                stmt = con.prepareStatement(sqlStatement);
                
                int positionToBindVar = 1;
                // The master-account placeholder sits in the select list, ahead of every WHERE
                // placeholder, so it must be bound first.
                if ((masterAccountID > 0) && (masterAccountID != customerID)) {
                	stmt.setLong(positionToBindVar++, masterAccountID);
                }
                if (addChainSelection) {
                	stmt.setLong(positionToBindVar++, chainId);
                }
                if (currentUserGroupID > -1) {
                	stmt.setLong(positionToBindVar++, currentUserGroupID);
                }
                // Position where the criteria start; combined below with the criteria count to
                // find the contract-branch parameters.
                int noOfExtraConditions = positionToBindVar;
                if(sqlWhere != null) doBindVariables(positionToBindVar, stmt, sc);

                // This arithmetic relies on each remaining criterion taking exactly one
                // placeholder. Example: master account, chain and user group at 1 to 3 and two
                // criteria at 4 and 5 give 2 + 4 = 6, so the customer id goes to 6 and today to 7
                // and 8.
                positionToBindVar = sc.getNoConditions() + noOfExtraConditions;
                stmt.setLong(positionToBindVar++, customerID);
                stmt.setDate(positionToBindVar++, today);
                stmt.setDate(positionToBindVar++, today);
                // The UNION ALL branch repeats sqlWhereClause, so its chain, user-group and criteria
                // placeholders must be bound a second time after the contract-branch parameters.
                if (custAllowsOtherPriceLists) {
		            // Example continued: in the union branch the chain id goes to 9, the user
		            // group to 10 and the two criteria to 11 and 12.
		            if (addChainSelection) {
		            	stmt.setLong(positionToBindVar++, chainId);
		            }
		            if (currentUserGroupID > -1) {
		            	stmt.setLong(positionToBindVar++, currentUserGroupID);
		            }
	            	if (sqlWhere != null) doBindVariables(positionToBindVar, stmt, sc);
                }
    		}
    		else if (contractUsage == 0) {
    			
            	// Usage 0 returns only lists no contract price list references, with the same
            	// padded columns, so every row's contract price list stays null.
            	String sqlWhere = getSQLWhere(sc);
            	if (sqlWhere != null) {
            		sqlWhereClause += " AND " + sqlWhere;
            	}
            	sqlStatementB = sqlColumns 
            			      + ", -1, null, -1, -1, null, null, null, null, null, -1 "
            			      + sqlTables
            			      + sqlWhereClause
            			      + " AND not exists (select CP.CONTRACTPRICELIST_ID FROM CONTRACTPRICELIST CP WHERE CP.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID )";
    	        stmt = con.prepareStatement(sqlStatementB);

                int positionToBindVar = 1;
    	        if (addChainSelection) {
	            	stmt.setLong(positionToBindVar++, chainId);
	            }
    	        if (currentUserGroupID > -1) {
	            	stmt.setLong(positionToBindVar++, currentUserGroupID);
	            }
    	        if(sqlWhere != null) doBindVariables(positionToBindVar, stmt, sc);
    		}
    		
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            
            while (rs.next()) {
                
                // Columns 1 to 15 are read by fixed position; from column 16 a counter is used
                // because the contract columns are read or skipped depending on the row.
                long id = rs.getLong(1);
                GeneralPriceList generalpricelist = new GeneralPriceList(id);
                generalpricelist.setPriceType(rs.getShort(2));
                generalpricelist.setCode(rs.getString(3));
                generalpricelist.setDescription(rs.getString(4));
                generalpricelist.setActive(rs.getString(5).equals("Y"));
                generalpricelist.setAutoPriceUpdate(rs.getString(6).equals("Y"));
                generalpricelist.setPriceIndexCode(rs.getString(7));
                generalpricelist.setCurrency(new Currency(rs.getLong(8)));
                generalpricelist.setSystemUserID(rs.getLong(9));
                generalpricelist.setTimestamp(rs.getTimestamp(10));
                generalpricelist.setUsage(rs.getInt(11));
                
                id = rs.getLong(12);
                if (rs.wasNull()) {
                	generalpricelist.setUserGroup(null);
                }
                else {
                	generalpricelist.setUserGroup(new UserGroup(id));
                }
                
                id = rs.getLong(13);
                if (rs.wasNull()) {
                	generalpricelist.setAuthorisedUser(null);
                }
                else {
                	generalpricelist.setAuthorisedUser(new SysUserProfile(id));
                }
                
                generalpricelist.setAuthorisedTimestamp(rs.getTimestamp(14));
                
                int idx = 15;
                generalpricelist.setPriceUpdateLockDate(rs.getDate(idx++));
                
                // A null or -1 here marks a row from the padded branch; such lists get a null
                // contract price list and their remaining columns are not read.
                long contractPriceList = rs.getLong(idx++);
                if (!rs.wasNull() && (contractPriceList > -1)) {
                	
	                generalpricelist.setContractPriceList(new ContractPriceList(contractPriceList));
	                generalpricelist.getContractPriceList().setAgreed(rs.getString(idx++).equals("Y"));
	                generalpricelist.getContractPriceList().setContract(new Contract(rs.getLong(idx++)));
	                // Column 19 is CONTRACTCUSTOMER_ID; when it is null the customer link is
	                // dropped and the counter steps over the start and end dates in 20 and 21, so
	                // the contract code is still read from 22.
	                generalpricelist.getContractPriceList().setContractCustomer(new ContractCustomer(rs.getLong(idx++)));
	                if (rs.wasNull()) {
	                	generalpricelist.getContractPriceList().setContractCustomer(null);
	                	idx++;
	                	idx++;
	                }
	                else {
	                	generalpricelist.getContractPriceList().getContractCustomer().setStartDate(rs.getDate(idx++));
	                	generalpricelist.getContractPriceList().getContractCustomer().setEndDate(rs.getDate(idx++));
	                }
	                generalpricelist.getContractPriceList().getContract().setCode(rs.getString(idx++));
	                generalpricelist.getContractPriceList().getContract().setDescription(rs.getString(idx++));
	                generalpricelist.getContractPriceList().getContract().setTerminationDate(rs.getDate(idx++));
	                
	                // The subselect in column 25 exists only when the master account differs from
	                // the customer; a positive non-null value marks the contract as also valid for
	                // the master account. When the customer is its own master account, every
	                // contract found is marked without reading column 25.
	                if ((masterAccountID > 0) && (masterAccountID != customerID)) {
	                	
	                	long idContractMA = rs.getLong(idx++);
	                	if ((idContractMA > 0) && (!rs.wasNull()))
	                		generalpricelist.getContractPriceList().getContract().setContractAlsoForMasterAccount(true);
	                }
	                else if ((masterAccountID > 0) && (masterAccountID == customerID)) {
	                	
	                	generalpricelist.getContractPriceList().getContract().setContractAlsoForMasterAccount(true);
	                }
                }
                else
                	generalpricelist.setContractPriceList(null);
                
                al.add(generalpricelist);
            }
        } catch (Exception pDfwExcep) {
        	ExceptionHandlerServer.handle(pDfwExcep);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    
    /**
     * Returns the link between one general list and a contract that has the latest start date, or
     * null when none exists. A contractID above zero restricts the search to that contract; zero
     * or less considers all contracts. Only the first row is read.
     */
    @Override
    public ContractPriceList getContractPriceList(long generalPriceListID, long contractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ContractPriceList cpl = null;
        
        try {
            String sqlStatement = "select CPL.CONTRACTPRICELIST_ID,\r\n" + 
            		"       CPL.CONTRACT_ID,\r\n" + 
            		"       CPL.STARTDATE,\r\n" + 
            		"       CPL.ENDDATE,\r\n" + 
            		"       CPL.AGREED,\r\n" + 
            		"       C.CODE,\r\n" + 
            		"       C.DESCRIPTION,\r\n" + 
            		"       CPL.SYSTEMUSER_ID,\r\n" + 
            		"       CPL.TIMESTAMP,\r\n" + 
            		"       C.ALLOWNOTAGREEDPRICELISTS\r\n" + 
            		"  from CONTRACTPRICELIST CPL, CONTRACT C\r\n" + 
            		" where CPL.GENERALPRICELIST_ID = ?\r\n" + 
            		"   and CPL.CONTRACT_ID = C.CONTRACT_ID\r\n";
            // The clause and its bind share the contractID > 0 test, which keeps the placeholder
            // count and the binds in step.
            if (contractID > 0) {
            	sqlStatement += "and C.CONTRACT_ID = ?\r\n";
            }
            sqlStatement += "order by CPL.STARTDATE desc\r\n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, generalPriceListID);
            if (contractID > 0) {
            	stmt.setLong(idx++, contractID);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
            
            	idx = 1;
            	
	            cpl = new ContractPriceList(rs.getLong(idx++), false);
	            cpl.setContract(new Contract(rs.getLong(idx++), false));
	            cpl.setStartDate(rs.getDate(idx++));
	            cpl.setEndDate(rs.getDate(idx++));
	            cpl.setAgreed("Y".equals(rs.getString(idx++)));
	            cpl.getContract().setCode(rs.getString(idx++));
	            cpl.getContract().setDescription(rs.getString(idx++));
	            cpl.setSystemUserID(rs.getLong(idx++));
	            cpl.setTimestamp(rs.getTimestamp(idx++));
	            cpl.getContract().setAllowNotAgreedPriceLists("Y".equals(rs.getString(idx++)));
	            // Gives the loaded link the flag 'X', as loadBothPricelists does for the general
	            // lists it builds.
	            cpl.setDbFlag('X');
            }
        } catch (Exception pDfwExcep) {
        	ExceptionHandlerServer.handle(pDfwExcep);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cpl;
    }
    
    
    /**
     * Fills an existing object from the LOAD statement prepared by the caller. One counter binds
     * the id at position 1 and, already at 2, then reads from column 2 (PRICETYPE), skipping the
     * id column; when no row exists an SQLException carrying NO_DATA_FOUND is thrown.
     */
    @Override
    public void loadInfo(PreparedStatement stmt,
    				 GeneralPriceList po) throws Exception  {
    	
        ResultSet rs = null;
        try {
            GeneralPriceList generalpricelist     = po;
            int idx = 1;
            stmt.setLong(idx++, generalpricelist.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            generalpricelist.setPriceType(rs.getShort(idx++));
            generalpricelist.setCode(rs.getString(idx++));
            generalpricelist.setDescription(rs.getString(idx++));
            generalpricelist.setActive(rs.getString(idx++).equals("Y"));
            generalpricelist.setAutoPriceUpdate(rs.getString(idx++).equals("Y"));
            generalpricelist.setPriceIndexCode(rs.getString(idx++));
            generalpricelist.setCurrency(new Currency(rs.getLong(idx++)));
            generalpricelist.setSystemUserID(rs.getLong(idx++));
            generalpricelist.setTimestamp(rs.getTimestamp(idx++));
            generalpricelist.setUsage(rs.getInt(idx++));
            long id = rs.getLong(idx++);
            if (rs.wasNull()) {
            	generalpricelist.setUserGroup(null);
            }
            else {
            	generalpricelist.setUserGroup(new UserGroup(id));
            }
            id = rs.getLong(idx++);
            if (rs.wasNull()) {
            	generalpricelist.setAuthorisedUser(null);
            }
            else {
            	generalpricelist.setAuthorisedUser(new SysUserProfile(id));
            }
            generalpricelist.setAuthorisedTimestamp(rs.getTimestamp(idx++));
            id = rs.getLong(idx++);
            if (rs.wasNull()) {
            	generalpricelist.setChain(null);
            }
            else {
            	generalpricelist.setChain(new Chain(id));
            }

            generalpricelist.setPriceUpdateLockDate(rs.getDate(idx++));
            // DEFAULTPRICELIST is fetched twice and null is read as false, so the counter is
            // advanced on a separate line; SALESVOLUMEPRICE, column 18, is compared with "Y"
            // directly.
            generalpricelist.setDefaultPriceList(rs.getString(idx) != null ? rs.getString(idx).equals("Y") : false);
            idx++;
            generalpricelist.setSalesVolumePrice(rs.getString(idx++).equals("Y"));
            
        } finally {
            DbUtils.close(rs);
        }
    }
    
    /**
     * Returns the general lists attached to one contract, ordered by the contract price list
     * priority, each with its references loaded and with the contract price list of this contract
     * only. The special criteria ActivePriceListCond and code become explicit clauses; the rest go
     * through getSQLWhere.
     */
    @Override
    public ArrayList loadBothPricelists(SelectionCriteria sc, long contractID) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = new ArrayList();
        GeneralPriceList gpl = null;
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        
        try {

            // Through the join CPL.GENERALPRICELIST_ID equals the general list id, so column 1 is
            // read as the general list id.
            String sqlStatement = "  select CPL.GENERALPRICELIST_ID, GPL.PRICETYPE, GPL.CODE, GPL.DESCRIPTION, "
					            + "        GPL.ACTIVE, GPL.AUTOPRICEUPDATE, "
					            + "        GPL.PRICEINDEXCODE, GPL.CURRENCY_ID, GPL.SYSTEMUSER_ID, GPL.TIMESTAMP, "
					            + "        GPL.USAGE, GPL.USERGROUP_ID, GPL.AUTHORISED_ID, GPL.AUTHORISEDTIMESTAMP "
					            + " from CONTRACTPRICELIST CPL, GENERALPRICELIST GPL "
					            + " where  CPL.CONTRACT_ID = ? and "
					            + "          GPL.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID ";
            
                       String code = null;
                       boolean filterOnActivePriceList = false;
                       SelectionCriteria.ConditionObject co;
                       if(sc != null) {
                           
           					co = sc.getConditionForField("ActivePriceListCond");
         		            if (co != null) {
         		            	
         		            	filterOnActivePriceList = ((Boolean) co.value).booleanValue();
         		            	sc.removeCondition(co);
         		            }
						
           	               co = sc.getConditionForField("code");
           	               if (co != null) {    						
           	            	   
           	            	   code = co.value.toString();
           	            	   sc.removeCondition(co);
           	               }
           	               // The active filter requires an active list and today within the
           	               // contract price list's start and end dates, both ends inclusive; today
           	               // is bound to both placeholders.
           	               if (filterOnActivePriceList) {
           	            	   
           	            	   sqlStatement += "\n   and (GPL.ACTIVE = 'Y' and " +
           	            			   		   " CPL.STARTDATE <= ? and ? <= CPL.ENDDATE ) ";
           	               }
           	               if (code != null) {
           	            	   
           	            	   sqlStatement += "\n   and GPL.CODE = ?  ";
           	               }
                       }
           	            String sqlWhere = getSQLWhere(sc);
           	            if(sqlWhere != null) sqlStatement = sqlStatement.concat(" and "+sqlWhere);
 
           	            // Appended after all filters so ORDER BY stays last in the statement.
           	            sqlStatement = sqlStatement.concat(" order by CPL.PRIORITY");
           	            	
           	            stmt = con.prepareStatement(sqlStatement);
           	            // Binds follow clause order: contract, the two dates, code, then the
           	            // remaining criteria.
           	            int idx = 1;
           	            
           	            stmt.setLong(idx++, contractID);
           	            if (filterOnActivePriceList) {
           	            	
           	            	stmt.setDate(idx++, today);
           	            	stmt.setDate(idx++, today);
           	            }
           	            if (code != null) {
           	            	
           	            	stmt.setString(idx++, code);
           	            }
           	            if(sqlWhere != null) doBindVariables(idx, stmt, sc);
           	            rs = stmt.executeQuery();
                       
            while (rs.next()) {
                
                idx = 1;
                gpl = new GeneralPriceList(rs.getLong(idx++), false);
                gpl.setPriceType(rs.getShort(idx++));
                gpl.setCode(rs.getString(idx++));
                gpl.setDescription(rs.getString(idx++));
                gpl.setActive(rs.getString(idx++).equals("Y"));
                gpl.setAutoPriceUpdate(rs.getString(idx++).equals("Y"));
                gpl.setPriceIndexCode(rs.getString(idx++));

                gpl.setCurrency(new Currency(rs.getLong(idx++)));
                gpl.setSystemUserID(rs.getLong(idx++));
                gpl.setTimestamp(rs.getTimestamp(idx++));
                gpl.setUsage(rs.getInt(idx++));

                long id = rs.getLong(idx++);
                // Here a null foreign key just leaves the field unset rather than setting it to
                // null explicitly as the other readers do.
                if (!rs.wasNull()) {
                	gpl.setUserGroup(new UserGroup(id));
                }

                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                	gpl.setAuthorisedUser(new SysUserProfile(id));
                }
                gpl.setAuthorisedTimestamp(rs.getTimestamp(idx++));
                
                // false skips the contract lookup inside loadDetails, since the next line fetches
                // the link for this particular contract instead of the latest across all.
                loadDetails(gpl, false);
                
                gpl.setContractPriceList(getContractPriceList(gpl.getID(), contractID));
                gpl.setDbFlag('X');
                all.add(gpl);
            }
        } catch (SQLException pDfwExcep) {
        	ExceptionHandlerServer.handle(pDfwExcep);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return all;
    }

    /**
     * The default detail load includes the contract price list with the latest start date across
     * all contracts.
     */
    @Override
    public void loadDetails(GeneralPriceList po) throws ServerArchipelException {
    	
    	loadDetails(po, true);
    }
    
    /**
     * Loads the id-only references left by the readers: the currency always, user group,
     * authorised user and chain when present; then optionally the latest contract price list, and
     * with the user-group module the list's PriceListUserGroup rows.
     */
    public void loadDetails(PersistentObject po, boolean loadCPL) throws ServerArchipelException {
    	
    	GeneralPriceList generalpricelist = (GeneralPriceList)po;
        genericLoadInfo(generalpricelist.getCurrency());
        if (generalpricelist.getUserGroup() != null) {
            genericLoadInfo(generalpricelist.getUserGroup());
        }
        if (generalpricelist.getAuthorisedUser() != null) {
            genericLoadInfo(generalpricelist.getAuthorisedUser());
            
        }
        if (generalpricelist.getChain() != null) {
            genericLoadInfo(generalpricelist.getChain());
        }
        if (loadCPL) {
            generalpricelist.setContractPriceList(getContractPriceList(generalpricelist.getID(), -1));
        }
        if(hasPriceListUserGroupAccess()){
        	generalpricelist.setAllUserGroupsPerPriceList(genericLoadAll(generalpricelist.getID(), PriceListUserGroup.class));
        }
    }
    
    /**
     * Binds a GeneralPriceList to the CREATE or STORE statement and executes it. On create the
     * next table id is fetched, bound as parameter 1 and set on the object; on store the same data
     * parameters follow and the id is bound last for the WHERE. Returns the new id on create and 0
     * on store.
     */
    public long createOrStore(PreparedStatement stmt, 
						      PersistentObject po, 
						      long sysUserID, 
						      boolean createOperation) throws Exception {
    	
    	long id = 0;
        int idx = 1;
        GeneralPriceList generalpricelist = (GeneralPriceList) po;
       
        if (createOperation) {
        	
	        // The id is set on the object before executing, so the after-create hook and the
	        // caller see it.
	        id = getTableNextID(Transaction.getConnection(), "GENERALPRICELIST");
	        stmt.setLong(idx++, id);
	        po.setID(id);
        }
    	  stmt.setInt(idx++, generalpricelist.getPriceType());
          stmt.setString(idx++, generalpricelist.getCode());
          stmt.setString(idx++, generalpricelist.getDescription());
          stmt.setString(idx++, generalpricelist.isActive()?"Y":"N");
          stmt.setString(idx++, generalpricelist.isAutoPriceUpdate()?"Y":"N");
          stmt.setString(idx++, generalpricelist.getPriceIndexCode());
          // Missing references are bound as typed NULLs so the nullable foreign key columns stay
          // empty.
          if(generalpricelist.getCurrency() != null)
              stmt.setLong(idx++, generalpricelist.getCurrency().getID());
          else
              stmt.setNull(idx++, Types.NUMERIC);
          // The audit columns take the caller's user id and the current time; whatever the object
          // holds for them is not written.
          stmt.setLong(idx++, sysUserID);
          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
          stmt.setInt(idx++, generalpricelist.getUsage());
          
          if(generalpricelist.getUserGroup() != null)
              stmt.setLong(idx++, generalpricelist.getUserGroup().getID());
          else
              stmt.setNull(idx++, Types.NUMERIC);	
          
          if(generalpricelist.getAuthorisedUser() != null)
              stmt.setLong(idx++, generalpricelist.getAuthorisedUser().getID());
          else
              stmt.setNull(idx++, Types.NUMERIC);
          
          if(generalpricelist.getAuthorisedTimestamp() != null)
              stmt.setTimestamp(idx++, generalpricelist.getAuthorisedTimestamp());
          else
              stmt.setNull(idx++, Types.TIMESTAMP);

          if (generalpricelist.getChain() != null) {		//chain_id can be null therefore the "if" instruction is required
        	  	stmt.setLong(idx++, generalpricelist.getChain().getID());
          }
          else {
        	  	stmt.setNull(idx++, Types.NUMERIC);
          }
          
          stmt.setDate(idx++, generalpricelist.getPriceUpdateLockDate());
          stmt.setString(idx++, generalpricelist.isSalesVolumePrice()?"Y":"N");
          stmt.setString(idx++, generalpricelist.isDefaultPriceList() ? "Y" : "N");
          
          if (!createOperation) {  
        	  stmt.setLong(idx++, po.getID()); 
          }
          
          // Only store checks the row count; an update touching no row means the id no longer
          // exists and is raised as NO_DATA_FOUND, while an insert either adds a row or fails with
          // its own exception.
          int rows = stmt.executeUpdate();
          
          if (!createOperation && rows == 0) {
              throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
          }
          return id;
    }
    
    /**
     * Makes one insurance list (type 9) the only default: first every type-9 list is set to 'N',
     * then the given one to 'Y'. Reversing the two updates would clear the new default again. With
     * isDefaultPriceList false nothing is written.
     */
    private void updateDefaultPriceList(long generalPriceListID, boolean isDefaultPriceList) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmtUpd = null;
        
        try {

        	if (isDefaultPriceList) {	// set all other price lists to be non-default
                String sqlStatement = "update generalpricelist \n" 
	              				+ " set defaultpricelist = ?, systemuser_id = ?, timestamp = ? \n"
	              				+ " where pricetype = ? ";
            
		        stmtUpd       = con.prepareStatement(sqlStatement);
	            int idx = 1;
	            stmtUpd.setString(idx++, "N");
	            stmtUpd.setLong(idx++, getSysUserID());
	            stmtUpd.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	
	            // 9 is the insurance type, the code arePricesDefinedForPriceList maps to the
	            // INSURANCE price table.
	            stmtUpd.setLong(idx++, 9L);
	            
	            stmtUpd.executeUpdate();
	            
	            if (stmtUpd != null) 
	            	stmtUpd.close();
	
	            
	            sqlStatement = "update generalpricelist \n" 
	              				+ " set defaultpricelist = ?, systemuser_id = ?, timestamp = ? \n"
	              				+ " where generalpricelist_id = ? and pricetype = ? ";
	            
		        stmtUpd       = con.prepareStatement(sqlStatement);
	            idx = 1;
	            stmtUpd.setString(idx++, "Y");
	            stmtUpd.setLong(idx++, getSysUserID());
	            stmtUpd.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

	            // The type check in this WHERE means an id of a list that is not type 9 matches no
	            // row.
	            stmtUpd.setLong(idx++, generalPriceListID);
	            stmtUpd.setLong(idx++, 9L);
	
	            stmtUpd.executeUpdate();
	            
	            if (stmtUpd != null) 
	            	stmtUpd.close();
        	}
            
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            try {

                if (stmtUpd != null)  
                	stmtUpd.close();
                
            } catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
    }
    
	/**
	 * Asks AppServer whether the EASYCARE module is present; an exception is only logged and
	 * counts as absent, so the default-list steps are then skipped.
	 */
	private boolean hasEasyCare() {
    	try{
    		return AppServer.getInstance().hasModule("EASYCARE");
    	}
    	catch (Exception pExc){
    		ExceptionHandlerServer.handleWithLogOnly(pExc,pExc.getMessage());
    	}
    	return false;
    }
    
    /**
     * Same check for PRICELISTUSERGROUPACCESS, which governs loading and saving the list's
     * user-group links; an exception is logged and counts as absent.
     */
    private boolean hasPriceListUserGroupAccess() { 

    	try{
    		return AppServer.getInstance().hasModule("PRICELISTUSERGROUPACCESS");
    	}
    	catch (Exception pExc){
    		ExceptionHandlerServer.handleWithLogOnly(pExc,pExc.getMessage());
    	}
    	return false;
    }
    
    /**
     * Called by the inherited create flow with the statement prepared from CREATE.
     */
    @Override
    public long create(PreparedStatement stmt, 
			    	   GeneralPriceList po, 
			    	   long sysUserID) throws Exception {
		
		return createOrStore(stmt, po, sysUserID, true);
    }
    
    /**
     * Called by the inherited store flow with the statement prepared from STORE; the returned 0 is
     * dropped.
     */
    @Override
    public void store(PreparedStatement stmt, GeneralPriceList po, long sysUserID) throws Exception {
        
    	createOrStore(stmt, po, sysUserID, false);
    }    
    
    /**
     * Returns the distinct non-null price index codes, optionally filtered by criteria; since no
     * custom placeholder precedes them, the criteria are bound from the start with the
     * two-argument doBindVariables.
     */
    @Override
    public ArrayList getPriceIndexCodes(SelectionCriteria sc) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
        	
            String sqlStatement   = "SELECT DISTINCT A.PRICEINDEXCODE "
                                  + "FROM GENERALPRICELIST A "
                                  + "WHERE A.PRICEINDEXCODE is not null ";
            
           	String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
           
            stmt       = con.prepareStatement(sqlStatement);
            if(sqlWhere != null) doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            al         = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                
                String priceIndexCode = rs.getString(1);
                al.add(priceIndexCode);
            }
        } catch (Exception pDfwExcep) {
        	ExceptionHandlerServer.handle(pDfwExcep);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
	
    /**
     * Maps criteria property names to SQL expressions for getSQLWhere. Names are matched
     * case-sensitively as written, A is the GENERALPRICELIST alias and B the CURRENCY alias, so a
     * property only works in a query that declares those aliases; an unknown name throws
     * IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
    	
        if (property.equals("GENERALPRICELIST_ID")) {
        	return "A.GENERALPRICELIST_ID";
        }
        if (property.equals("pricetype")) {
        	return "A.PRICETYPE";
        }
        if (property.equals("active")) {
        	return "A.ACTIVE";
        }
        if (property.equals("currency")) {
        	return "A.CURRENCY_ID";
        }
        if (property.equals("AUTOPRICEUPDATE")) {
        	return "A.AUTOPRICEUPDATE";
        }
        if (property.equals("code")) {
        	return "A.CODE";
        }
        if (property.equals("description")) {
        	return "A.DESCRIPTION";
        }
        if (property.equals("currency_code")) {
        	return "B.CODE";
        }
        if (property.equals("priceIndexCode")) {
        	return "A.PRICEINDEXCODE";
        }
        if (property.equals("usage")) {
        	return "A.USAGE";
        }
        if (property.equals("defaultpricelist")) {
        	return "A.DEFAULTPRICELIST";
        }        
        throw new IllegalArgumentException("Wrong property : " + property);
    }
    
    /**
     * Lists active general lists of one price type with usage 0, ordered by code, each fully
     * reloaded through loadInfo, one extra query per row. With a contractID above zero, lists
     * already attached to that contract are left out.
     */
    @Override
    public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, 
    																  long contractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        
        try {
            String sqlStatement = "select gpl.generalpricelist_id \n" +
            		" from generalpricelist gpl \n" + 
            		" where gpl.active = 'Y' \n" + 
            		"       and gpl.pricetype = ? \n" + 
            		"       and gpl.usage = 0 \n " + 
                    (contractID <= 0 ? " " : " and not exists (select cpl.contract_id " +
                    		                 "from contractpricelist cpl " +
                    		                 "       where cpl.generalpricelist_id = gpl.generalpricelist_id and cpl.contract_id = ?) ") +
                    "order by gpl.code ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setInt(idx++, priceType);
            // Bound only when the NOT EXISTS clause was added, using the same contractID test.
            if (contractID > 0) {
            	stmt.setLong(idx++, contractID);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            
            GeneralPriceList gpl = null;
            while (rs.next()) {
                
            	gpl = new GeneralPriceList(rs.getLong(1));
            	// Reloads the whole row by id through the inherited single-object load.
            	loadInfo(gpl);
            	al.add(gpl);
            }
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    
    /**
     * Ends a contract price list at endDate and, if requested, sets the same date as dateinactive
     * on every per-customer assignment of this general list whose customer belongs to the contract
     * and whose inactive date is later than endDate. Assignments already ending on or before
     * endDate are not touched, so they are never moved later.
     */
    @Override
    public void inactivateContractPriceList(long contractPriceListID,
    										long contractID,
    										long generalPriceListID,
    										java.sql.Date endDate,
    										boolean putEndDateOnCustomerPriceList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpd = null;
        ResultSet rs = null;
        
        try {
        	String sqlStatement = "update contractpricelist \n" +
        			" set enddate = ?, systemuser_id = ?, timestamp = ? \n" +
        			" where contractpricelist_id = ? ";
            stmtUpd       = con.prepareStatement(sqlStatement);
            stmtUpd.setDate(1, endDate);
            stmtUpd.setLong(2, getSysUserID());
            stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmtUpd.setLong(4, contractPriceListID);
            stmtUpd.executeUpdate();
            // The first update statement is closed here because the variable is reused for the
            // per-customer update below.
            if (stmtUpd != null) { stmtUpd.close(); }
            
            if (putEndDateOnCustomerPriceList) {
	        	sqlStatement = "update pricelistpercustomer set dateinactive = ?, systemuser_id = ?, timestamp = ? where pricelistpercustomer_id = ?";
	            // Prepared once before the select and reused for every matching row, rebinding all
	            // four parameters each time.
	            stmtUpd       = con.prepareStatement(sqlStatement);
	
		        //end this price list on the customers linked to the contract
	            sqlStatement = "select distinct plc.pricelistpercustomer_id \n" + 
	            		" from pricelistpercustomer plc \n" + 
	            		" where plc.generalpricelist_id = ? \n" + 
	            		"       and plc.customer_id in (select distinct cc.customer_link_id from contractcustomer cc \n" + 
	            		"                              where cc.contract_id = ?) \n" + 
	            		"       and plc.dateinactive > ? ";
	            stmt = con.prepareStatement(sqlStatement);
	            
	            stmt.setLong(1, generalPriceListID);
	            stmt.setLong(2, contractID);
	            stmt.setDate(3, endDate);
	
	            rs = stmt.executeQuery();
	            
	            long id = -1;
	            while (rs.next()) {
	            	
	            	id = rs.getLong(1);
	 	            stmtUpd.setDate(1, endDate);
		            stmtUpd.setLong(2, getSysUserID());
		            stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		            stmtUpd.setLong(4, id);
		            stmtUpd.executeUpdate();
	            }
            }
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            try {
            	
            	DbUtils.close(rs, stmt);
            	if (stmtUpd != null) { stmtUpd.close(); }
            	
            } catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Suggests the next numeric code for a price type. Rows come ordered by the numeric value of
     * numeric codes, descending, with other codes sorted as 0, and the first code that parses to a
     * positive long gives the result plus one. Example: codes "12", "7" and "EU" yield "13"; with
     * no positive whole-number code the result stays "1".
     */
    @Override
    public String getMaxNumericCodeForType(int priceType) throws ServerArchipelException {
    	
        String ret = "1";
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
        	
            // isnumeric and castVarcharAsNumber are database functions this ordering depends on.
            String sqlStatement = "select gpl.code from generalpricelist gpl where gpl.pricetype = ? \n" + 
            		" order by "
            		    + "(case when isnumeric(gpl.code) = 1 then castVarcharAsNumber(gpl.code) " 
            		    + " else 0 end) desc ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, priceType);
            rs = stmt.executeQuery();
            
            String hlp = "";
            boolean found = false;
            long nr = 0;
            while (!found && rs.next()) {
            	hlp = rs.getString(1);
            	// The Java parse is a second filter: a code that is not a whole number fitting a
            	// long counts as 0 and the loop moves on to the next row.
            	try {
            		nr = Long.parseLong(hlp);
            	}
            	catch (NumberFormatException nfe) {
            		nr = 0;
            	}
            	if (nr > 0) {
            		found = true;
            		++nr;
            		ret = "" + nr;
            	}
            }
            
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ret;
    }

    /**
     * Public pass-through to the inherited rendering of criteria into a WHERE fragment.
     */
    @Override
    public String getSQLWhere(SelectionCriteria sc) {
    	return super.getSQLWhere(sc);
    }

    /**
     * Public pass-through to the inherited binding of criteria values from the first placeholder.
     */
    @Override
    public void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
    	super.doBindVariables(stmt, sc);
    }

    /**
     * Fills contract data for one general list as seen by one customer. The first row, ordered by
     * contract start date descending and code ascending, supplies the agreed flag, contract id,
     * code, description and the list's usage; a second row sets a two-entry marker list as the
     * contract's customers. With no row the object is left unchanged.
     */
    @Override
    public void fillGenericPriceForMasterAccManagement(GeneralPriceList gpl,
    												   long customerID) 
    																throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	
            String sqlStatement = "select cpl.agreed, c.contract_id, c.code, c.description, gpl.usage \n" +
            		"from contractpricelist cpl, contract c, contractcustomer cc, generalpricelist gpl \n" + 
            		"where gpl.generalpricelist_id = ? \n" + 
            		"      and cpl.generalpricelist_id = gpl.generalpricelist_id \n" + 
            		"      and cpl.contract_id = c.contract_id \n" + 
            		"      and c.contract_id = cc.contract_id \n" + 
            		"      and cc.customer_link_id = ? \n" +
            		"ORDER BY C.STARTDATE DESC, C.CODE ASC ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, gpl.getID());
            stmt.setLong(idx++, customerID);
            rs = stmt.executeQuery();
            
            if (rs.next()) {
            	
            	idx = 1;
                gpl.setContractPriceList(new ContractPriceList());
                gpl.getContractPriceList().setAgreed("Y".equals(rs.getString(idx++)));
                gpl.getContractPriceList().setContract(new Contract(rs.getLong(idx++)));
	                gpl.getContractPriceList().getContract().setCode(rs.getString(idx++));
	                gpl.getContractPriceList().getContract().setDescription(rs.getString(idx++));
	                gpl.setUsage(rs.getInt(idx++));
            }
            if (rs.next()) {		//more than 1 contract is associated to the customer
            	
	            ArrayList ccList = new ArrayList();	//two entries indicate that multiple contracts exist
	            ccList.add(new String("1"));
	            ccList.add(new String("2"));
	            gpl.getContractPriceList().getContract().setContractCustomer(ccList);	
            }
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Three-way answer: null when no list has this code and price type, true when the first
     * matching list found is active, false when it is inactive. Only the first matching id is
     * checked, so with duplicates the answer depends on which row the database returns first.
     */
    @Override
    public Boolean existsCodeAndPriceTypeCombination(String priceListCode, int priceType) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long gpl_id = -1;
        
        try {
        	
            String sqlStatement = " select gpl.generalpricelist_id from generalpricelist gpl\n" +
            		" where gpl.code = ? \n" +
            		"   and gpl.pricetype = ?  ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, priceListCode);
            stmt.setInt(2, priceType);
            
            rs = stmt.executeQuery();
            
            if (rs.next()) {
            	gpl_id = rs.getLong(1);
            }
            
            if (gpl_id == -1) {		//such a general price list does not exist
            	return null;
            } 
            
	        // The first statement is closed before the second is prepared into the same variable.
	        DbUtils.close(stmt);
	    	
	        sqlStatement = " select gpl.generalpricelist_id " +
                    	   "from generalpricelist gpl\n" +
                    	   " where gpl.active = 'Y' and\n" +
                    	   "       gpl.generalpricelist_id = ?  ";
	        stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, gpl_id);
	        long activeGPL_id = -1;
	        rs = stmt.executeQuery();
	        
	        if (rs.next()) {
	        	activeGPL_id = rs.getLong(1);
	        }
	        
	        if (activeGPL_id != -1) {		//an active price list with this code and price type exists
	        	return true;
	        }	    		  	
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
    
    /**
     * Checks if a certain general price list has price lines, and if the price list's currency equals the given currency.
     */
    @Override
    public boolean isLineLinkedToGeneralPriceList(long generalPriceListID,
    											  long currencyID) throws ServerArchipelException {
        // Every union branch selects the currency of the same list when its price table has lines
        // for it, so the union collapses to at most one row; the result is true only when that row
        // exists and its currency equals currencyID. A list with no lines in the eight tables
        // gives false.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isLineLinked = false;
        
        try {

	        String sqlStatement = "select gpl.currency_id from generalpricelist gpl, generalwashprice gwp where gpl.generalpricelist_id = gwp.generalpricelist_id  and gpl.generalpricelist_id = ? " +
	        		"union " +
	        		"select gpl.currency_id from generalpricelist gpl, generalrentprice grp where gpl.generalpricelist_id = grp.generalpricelist_id  and gpl.generalpricelist_id = ? " +
	        		"union " +
	        		"select gpl.currency_id from generalpricelist gpl, generalreplacementprice greplacep where gpl.generalpricelist_id = greplacep.generalpricelist_id  and gpl.generalpricelist_id = ? " +
	        		"union " +
	        		"select gpl.currency_id from generalpricelist gpl, generalsalesprice gsp where gpl.generalpricelist_id = gsp.generalpricelist_id  and gpl.generalpricelist_id = ? " +
	        		"union " +
	        		"select gpl.currency_id from generalpricelist gpl, generalweightprice gwp where gpl.generalpricelist_id = gwp.generalpricelist_id  and gpl.generalpricelist_id = ? " +
	        		"union " +
	        		"select gpl.currency_id from generalpricelist gpl, generalrepairprice grepairp where gpl.generalpricelist_id = grepairp.generalpricelist_id  and gpl.generalpricelist_id = ? " +
	        		"union " +
	        		"select gpl.currency_id from generalpricelist gpl, generalemblemprice gep where gpl.generalpricelist_id = gep.generalpricelist_id  and gpl.generalpricelist_id = ? " +
	        		"union " +
	        		"select gpl.currency_id from generalpricelist gpl, generalinsuranceprice gip where gpl.generalpricelist_id = gip.generalpricelist_id  and gpl.generalpricelist_id = ? ";
	        		

	        stmt = con.prepareStatement(sqlStatement);
	        // One bind per union branch: positions 1 to 8 all receive the list id.
	        for (int i = 1; i < 9; ++ i) {
	        	stmt.setLong(i, generalPriceListID);
	        }
	        
	        rs = stmt.executeQuery();
	        
	        if (rs.next() && rs.getLong(1) == currencyID) {
	        	isLineLinked = true;
	        }
            
        } catch (Exception exc) {
        	ExceptionHandlerServer.handle(exc);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return isLineLinked;
    }

    @Override
    public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException {
    	// Defaults to searching all customers under a master account.
    	return notAllowedPriceListsDefined(sc, false);
    }
    /**
     * Finds general lists assigned to customers in PRICELISTPERCUSTOMER that no contract price
     * list references. By default the customerID value is matched as a master account and all its
     * customers are searched; with isForCurrentCustomerOnly only that customer is. Rows carry only
     * id, type, code and description.
     */
    @Override
    public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean isForCurrentCustomerOnly) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long customerID = -1;
        
        String sqlStatementB = "";
        try {
        	
            String sqlColumns = " SELECT A.GENERALPRICELIST_ID, "
                              + "A.PRICETYPE, A.CODE, A.DESCRIPTION\n ";
            
            String sqlTables = " FROM GENERALPRICELIST A, CURRENCY B, PRICELISTPERCUSTOMER PC ";
            
            String sqlWhereClause = " WHERE A.CURRENCY_ID = B.CURRENCY_ID AND  PC.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID AND ";
            if(!isForCurrentCustomerOnly){
            	sqlWhereClause += " PC.CUSTOMER_ID in (select cu.customer_id from customer cu where cu.masteraccount_id = ? )\n ";
            }else{
            	sqlWhereClause += "PC.CUSTOMER_ID = ? \n";
            }
            
            SelectionCriteria.ConditionObject co = sc.getConditionForField("contractUsage");
            
            co = sc.getConditionForField("customerID");
            if (co != null) {
            	
            	customerID = (Long) co.value;
            	sc.removeCondition(co);
            }
            
        	String sqlWhere = getSQLWhere(sc);
        	if (sqlWhere != null) {
        		sqlWhereClause += " AND " + sqlWhere;
        	}
			
        	// The padding constants follow the column layout of the combo query but only the first
        	// four columns are read.
        	sqlStatementB = sqlColumns 
			                + ", -1, null, -1, -1, null, null, null, null, null, -1 "
			                + sqlTables
			                + sqlWhereClause
			                + " AND not exists (select CP.CONTRACTPRICELIST_ID FROM CONTRACTPRICELIST CP WHERE CP.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID )";
			
	        stmt = con.prepareStatement(sqlStatementB);
    
        	// The customer placeholder comes first in the statement, so criteria start at 2;
        	// without a customerID condition -1 is bound.
        	stmt.setLong(1, customerID);
				if(sqlWhere != null) doBindVariables(2, stmt, sc);
	        
            
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                
                long id = rs.getLong(1);
                GeneralPriceList generalpricelist = new GeneralPriceList(id);
                generalpricelist.setPriceType(rs.getShort(2));
                generalpricelist.setCode(rs.getString(3));
                generalpricelist.setDescription(rs.getString(4));
                al.add(generalpricelist);
            }
        } catch (Exception pDfwExcep) {
        	ExceptionHandlerServer.handle(pDfwExcep);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    
    
    /**
     * Writes only the values provided: a null index code or lock date leaves that column
     * untouched, while user and timestamp are always stamped. Example: index code "X1" with a null
     * date builds "priceindexcode = ?, systemuser_id = ?, timestamp = ?" and binds four values
     * including the id.
     */
    @Override
    public void updatePerChain(long generalPriceListID, String newPriceIndexCode, java.sql.Date newLockDate) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmtUpd = null;
        
        try {
        	
        	String sqlStatement = "update generalpricelist set " + 
					        	  (newPriceIndexCode != null ? "priceindexcode = ?, " : "") +
					        	  (newLockDate != null ? "priceUpdateLockDate = ?, " : "") +
					        	  "systemuser_id = ?, timestamp = ? where generalpricelist_id = ? ";
	
	        stmtUpd = con.prepareStatement(sqlStatement);
	
	        // Placeholders are bound under the same null tests, in the same order, as the SET
	        // clause was built.
	        int idx = 1;
	        if (newPriceIndexCode != null) {
		        stmtUpd.setString(idx++, newPriceIndexCode);
	        }
	        if (newLockDate != null) {
		        stmtUpd.setDate(idx++, newLockDate);
	        }
	        stmtUpd.setLong(idx++, getSysUserID());
	        stmtUpd.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	        stmtUpd.setLong(idx++, generalPriceListID);
	        
	        stmtUpd.executeUpdate();
	        
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmtUpd != null) {
                	stmtUpd.close();
                }
            } catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * @return   ID of the general price list of type 'Insurance' that has been defined by default 
     * @throws ServerArchipelException
     */
    @Override
    public long getDefaultGeneralPriceList() throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // -1 when no insurance list (type 9) carries the default flag; if several do, the first
        // row returned wins.
        long gpl_id = -1;
        try {
            String sqlStatement = "SELECT gpl.generalpricelist_id FROM generalpricelist gpl WHERE gpl.pricetype = ? AND gpl.defaultpricelist = 'Y'";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, 9L);
            rs = stmt.executeQuery();
            if (rs.next()) {
            	gpl_id = rs.getLong(1);
            }
            DbUtils.close(stmt);
            
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return gpl_id;            
    }

    
    /**
     * The price type selects the GENERAL<type>PRICE table searched for any line of the list; true
     * as soon as one row exists. The table name is concatenated into the SQL, and only the fixed
     * strings from this switch can reach it.
     */
    @Override
    public boolean arePricesDefinedForPriceList(long generalPriceListID, int priceType) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean arePricesDefinedForPriceList = false;
        String tableName = "";
        
        switch(priceType){
	        case 1: tableName = "WASH"; break;
	        case 2: tableName = "RENT"; break;
	        case 3: tableName = "REPLACEMENT"; break;
	        case 4: tableName = "SALES"; break;
	        case 5: tableName = "WEIGHT"; break;
	        case 6: tableName = "REPAIR"; break;
	        case 7: tableName = "EMBLEM"; break;
	        case 9: tableName = "INSURANCE"; break;
	        case 10: tableName = "SPECIALCHARGE"; break;
        }
        
        try {
        	
			String sqlStatement =  "select gp.generalpricelist_id\n" +
			  "  from  general" + tableName + "price gp\n" +
			  " where gp.generalpricelist_id = ? \n";
	        stmt = con.prepareStatement(sqlStatement);

	        stmt.setLong(1, generalPriceListID);
	        
	        rs = stmt.executeQuery();

	        if (rs.next()) {
	        	
	        	arePricesDefinedForPriceList = true;
	        } 
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return arePricesDefinedForPriceList;
    }
    
    /** 
     * Checks if there is at least one general price list of the customer with sales prices for the given product and size which has the volume pricing selected. 
     * Returns true if at least one general price list is found.
     */
    @Override
    public boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

        	// Narrows in three steps: lists assigned to the customer, those among them with a
        	// sales price for the product and size, and finally those flagged SALESVOLUMEPRICE =
        	// 'Y'.
        	String sqlStatement = "SELECT 1\n"+
        			"  FROM generalpricelist gpl\n"+
        			" WHERE gpl.generalpricelist_id IN (\n"+
        			"       SELECT DISTINCT gsp.generalpricelist_id\n"+
        			"         FROM generalsalesprice gsp\n"+
        			"        WHERE gsp.generalpricelist_id IN\n"+
        			"              (SELECT DISTINCT plc.generalpricelist_id\n"+
        			"                 FROM pricelistpercustomer plc\n"+
        			"                WHERE plc.customer_id = ?\n"+
        			"                  AND plc.generalpricelist_id IS NOT NULL)\n"+
        			"          AND gsp.product_id = ?\n"+
        			"          AND gsp.sizedefinition_id = ?)\n"+
        			"   AND gpl.salesvolumeprice = 'Y'";
        	
        	stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cust_id);
            stmt.setLong(2, prod_id);
            stmt.setLong(3, size_id);
        	
	        rs = stmt.executeQuery();
        	
	        if (rs.next()) {
	        	return true;
	        }

	        DbUtils.close(stmt);
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;            
    }
    
    /**
     * Loads price lines for the ratification dialog, for one price type or, when priceType is 0 or
     * less, all nine tables combined by UNION ALL. Each per-type fragment selects the same 28
     * columns, filling those it lacks with constants, and has a mapParameters twin that binds its
     * placeholders; SQL and binding walk the types in the same order, threading idx so positions
     * line up.
     */
    @Override
    public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType,
    																		long generalPriceListID, 
    																		long currencyID) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Immutable empty list until the query has run; it is replaced by a mutable list just
        // before reading.
        List<DTOPriceRatification> resultList = Collections.emptyList();
        String sqlStatement = null;

        if (priceType > 0) {
        	switch(priceType){
	        	case 1: sqlStatement = getSQLStatementForWashPrice(generalPriceListID, currencyID); break;								//wash
	        	case 2: sqlStatement = getSQLStatementForRentPrice(generalPriceListID, currencyID); break;	 							//rent
	        	case 3: sqlStatement = getSQLStatementForReplacementPrice(generalPriceListID, currencyID); break;				//replacement
	        	case 4: sqlStatement = getSQLStatementForSalesPrice(generalPriceListID, currencyID); break;								//sales
	        	case 5: sqlStatement = getSQLStatementForWeightPrice(generalPriceListID, currencyID); break;		 						//weight
	        	case 6: sqlStatement = getSQLStatementForRepairPrice(generalPriceListID, currencyID); break;		 						//repair
	        	case 7: sqlStatement = getSQLStatementForEmblemPrice(generalPriceListID, currencyID); break;			 				//emblem
	        	case 9: sqlStatement = getSQLStatementForInsurancePrice(generalPriceListID, currencyID); break;		 					//insurance
	        	case 10: sqlStatement = getSQLStatementForSpecialChargePrice(generalPriceListID, currencyID); break;					//special charge
        	}
        } else {
	    	// Fragment order here must equal the order of the mapParameters calls below, because
	    	// positions are consumed sequentially across the union.
	    	StringBuilder sb = new StringBuilder();
	    	sb.	append("(").append(getSQLStatementForWashPrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForRentPrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForReplacementPrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForSalesPrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForWeightPrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForRepairPrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForEmblemPrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForInsurancePrice(generalPriceListID, currencyID)).append(")\r\n").
				append("union all\r\n").			
				append("(").append(getSQLStatementForSpecialChargePrice(generalPriceListID, currencyID)).append(")\r\n");
        
	    	sqlStatement = sb.toString();
        }
        
        try {

            stmt = con.prepareStatement(sqlStatement);
        	        
            int idx = 1;
            // Language id for the localized description subselects, bound once for each of them.
            long languageID = getSession().getCurrentLanguage().getID();
            
            if (priceType > 0) {
            	
            	switch(priceType){
	            	case 1: 
	            		idx = mapParametersForWashPrice(stmt, idx, generalPriceListID, currencyID, languageID); break;								//wash
	            	case 2:  
	            		idx = mapParametersForRentPrice(stmt, idx, generalPriceListID, currencyID, languageID); break;	 							//rent
	            	case 3: 
	            		idx = mapParametersForReplacementPrice(stmt, idx, generalPriceListID, currencyID, languageID); break;				//replacement
	            	case 4: 
	            		idx = mapParametersForSalesPrice(stmt, idx, generalPriceListID, currencyID, languageID); break;								//sales
	            	case 5: 
	            		idx = mapParametersForWeightPrice(stmt, idx, generalPriceListID, currencyID, languageID); break;		 						//weight
	            	case 6: 
	            		idx = mapParametersForRepairPrice(stmt, idx, generalPriceListID, currencyID, languageID); break;		 						//repair
	            	case 7: 
	            		idx = mapParametersForEmblemPrice(stmt, idx, generalPriceListID, currencyID, languageID); break;			 				//emblem
	            	case 9: 
	            		idx = mapParametersForInsurancePrice(stmt, idx, generalPriceListID, currencyID, languageID); break;		 					//insurance
	            	case 10: 
	            		idx = mapParametersForSpecialChargePrice(stmt, idx, generalPriceListID, currencyID, languageID); break;					//special charge
            	}
        	} else {
	        	
        		// Each call returns the next free position. Example: with a list id given, wash
        		// uses positions 1 to 6 (three language ids, type, date, list id), so rent starts
        		// at 7.
        		idx = mapParametersForWashPrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForRentPrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForReplacementPrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForSalesPrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForWeightPrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForRepairPrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForEmblemPrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForInsurancePrice(stmt, idx, generalPriceListID, currencyID, languageID);
	        	idx = mapParametersForSpecialChargePrice(stmt, idx, generalPriceListID, currencyID, languageID);
        	}
        	
        	rs = stmt.executeQuery();
            resultList = new ArrayList<DTOPriceRatification>();
            while (rs.next()) {
                
                // Columns are read in the fragments' fixed order; the list's code and description
                // go into the customer number and name fields, and column 18 is the line's own
                // price type, separate from the list type in column 1.
                idx = 1;
                DTOPriceRatification gp = new DTOPriceRatification();
                gp.setPriceListType(rs.getInt(idx++));
                gp.setID(rs.getLong(idx++));
                gp.setCustomerNumber(rs.getString(idx++));
                gp.setCustomerName(rs.getString(idx++));
                gp.setCurrencyCode(rs.getString(idx++));
                gp.setPrice(rs.getDouble(idx++));
                gp.setRatificationStartDate(rs.getDate(idx++));
                gp.setCreationUser(rs.getString(idx++));
                gp.setCreationTimestamp(rs.getTimestamp(idx++));
                gp.setSystemUser(rs.getString(idx++));
                gp.setTimestamp(rs.getTimestamp(idx++));
                gp.setProductCode(rs.getString(idx++));
                gp.setProductDescription(rs.getString(idx++));	
                gp.setSizeCode(rs.getString(idx++));
                gp.setSizeDescription(rs.getString(idx++));
                gp.setFinishingMethodCode(rs.getString(idx++));
                gp.setFinishingMethodDescription(rs.getString(idx++));       
                gp.setPriceType(rs.getInt(idx++));
                gp.setChangesPerWeek(rs.getInt(idx++));
                gp.setTypeOfRent(rs.getInt(idx++));		
                gp.setInvoiceFrequencyNumber(rs.getInt(idx++));                
                gp.setVolumePrice(rs.getInt(idx++));		
                gp.setPercentage(rs.getDouble(idx++));		
                gp.setMinimumAmount(rs.getDouble(idx++));
                gp.setMaximumAmount(rs.getDouble(idx++));	
                gp.setPricePerMinute(rs.getDouble(idx++));
                gp.setSelectableFor(rs.getInt(idx++));	//selectableFor		
                // Only weight prices carry a soil value; the other fragments select '' there,
                // which reads as false.
                gp.setSoil("Y".equals(rs.getString(idx++)));
                
                resultList.add(gp);
            }

        } catch (SQLException sqlex) {

        	ExceptionHandlerServer.handle(sqlex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultList;
    }
    
    /**
     * Wash fragment: three description subselects (product, size, finishing method), each
     * consuming a language id, then the price type and a date compared day-truncated with the
     * line's start date, then the optional list or currency filter. The line price type fills
     * column 18; rent, volume, charge and repair columns are 0.
     */
    private String getSQLStatementForWashPrice(long generalPriceListID, long currencyID) {	//if priceType is 1
    	return "select gpl.pricetype,\r\n" + 
    		"       gwp.generalwashprice_id,\r\n" + 
    		"       gpl.code,\r\n" + 
    		"       gpl.description,\r\n" + 
    		"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
    		"       gwp.price,\r\n" + 
    		"       gwp.ratificationstartdate,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = gwp.creationuser_id),\r\n" + 
    		"       gwp.creationtimestamp,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = gwp.systemuser_id),\r\n" + 
    		"       gwp.timestamp,\r\n" + 
    		"       (select p.code from product p where p.product_id = gwp.product_id) p_code,\r\n" + 
    			getCFsDescriptionSubSelect("gwp.product_id", "product") + ",\r\n" + 
    		"       (select sd.code\r\n" + 
    		"          from sizedefinition sd\r\n" + 
    		"         where sd.sizedefinition_id = gwp.sizedefinition_id) sd_code,\r\n" + 
    			getCFsDescriptionSubSelect("gwp.sizedefinition_id", "sizedefinition") + ",\r\n" + 
    		"       (select fm.code\r\n" + 
    		"          from finishingmethod fm\r\n" + 
    		"         where fm.finishingmethod_id = gwp.finishingmethod_id) fm_code,\r\n" + 
    			getCFsDescriptionSubSelect("gwp.finishingmethod_id", "finishingmethod") + ",\r\n" + 
    		"       gwp.pricetype,\r\n" + 
    		"       0 changesperweek,\r\n" + 
    		"       0 typeofrent,\r\n" + 
    		"       0 invoicefrequencynumber,\r\n" +
    		"       0 volumeprice,\r\n" + 
    		"       0 percentage,\r\n" + 
    		"       0 minimumAmount,\r\n" + 
    		"       0 maximumAmount,\r\n" + 
    		"       0 priceperminute,\r\n" + 
    		"       0 selectableFor,\r\n" + 	
    		"       '' soil\r\n" +	
    		"  from generalpricelist gpl, generalwashprice gwp\r\n" + 
    		" where gwp.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
    		"   and gpl.pricetype = ?\r\n" + 
    		"   and trunc(gwp.startdate) = trunc(?)\r\n" + 
    		getSQLWhereForRatification(generalPriceListID, currencyID);
    }

    /**
     * The date bound is ABSUtil.getABSMaxDate, so only lines whose start date falls on that day
     * are selected; the order of binds matches the fragment's placeholders.
     */
    private int mapParametersForWashPrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 1

        stmt.setLong(idx++, languageID);			//product desc
        stmt.setLong(idx++, languageID);			//size desc
        stmt.setLong(idx++, languageID);			//fm desc	
        stmt.setInt(idx++, 1);		//price type = 1 		
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());		
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    /**
     * Rent fragment: same layout as wash but takes changes per week, type of rent and invoice
     * frequency from the rent line and puts 0 in the line price-type column.
     */
    private String getSQLStatementForRentPrice(long generalPriceListID, long currencyID) {	//if priceType is 2
    	return "select gpl.pricetype,\r\n" + 
    		"       grp.generalrentprice_id,\r\n" + 
    		"       gpl.code,\r\n" + 
    		"       gpl.description,\r\n" + 
    		"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
    		"       grp.price,\r\n" + 
    		"       grp.ratificationstartdate,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = grp.creationuser_id),\r\n" + 
    		"       grp.creationtimestamp,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = grp.systemuser_id),\r\n" + 
    		"       grp.timestamp,\r\n" + 
    		"       (select p.code from product p where p.product_id = grp.product_id) p_code,\r\n" + 
    			getCFsDescriptionSubSelect("grp.product_id", "product") + ",\r\n" + 
    		"       (select sd.code\r\n" + 
    		"          from sizedefinition sd\r\n" + 
    		"         where sd.sizedefinition_id = grp.sizedefinition_id) sd_code,\r\n" + 
    			getCFsDescriptionSubSelect("grp.sizedefinition_id", "sizedefinition") + ",\r\n" + 
    		"       (select fm.code\r\n" + 
    		"          from finishingmethod fm\r\n" + 
    		"         where fm.finishingmethod_id = grp.finishingmethod_id) fm_code,\r\n" + 
    			getCFsDescriptionSubSelect("grp.finishingmethod_id", "finishingmethod") + ",\r\n" + 
    		"       0 pricetype,\r\n" + 
    		"       grp.changesperweek,\r\n" + 
    		"       grp.typeofrent,\r\n" + 
    		"       grp.invoicefrequencynumber,\r\n" +
    		"       0 volumeprice,\r\n" + 
    		"       0 percentage,\r\n" + 
    		"       0 minimumAmount,\r\n" + 
    		"       0 maximumAmount,\r\n" + 
    		"       0 priceperminute,\r\n" + 
    		"       0 selectableFor,\r\n" + 
    		"       '' soil\r\n" +	
    		"  from generalpricelist gpl, generalrentprice grp\r\n" + 
    		" where grp.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
    		"   and gpl.pricetype = ?\r\n" + 
    		"   and trunc(grp.startdate) = trunc(?)\r\n" + 
    		getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * Same sequence as wash: three language ids, type 2, the max date, then the list or currency
     * filter.
     */
    private int mapParametersForRentPrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 2

        stmt.setLong(idx++, languageID);			//product desc
        stmt.setLong(idx++, languageID);			//size desc
        stmt.setLong(idx++, languageID);			//fm desc	
        stmt.setInt(idx++, 2);		//price type = 2		
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    /**
     * Replacement fragment: no finishing method, so its code and description columns are empty
     * constants and only two description subselects remain.
     */
    private String getSQLStatementForReplacementPrice(long generalPriceListID, long currencyID) {	//if priceType is 3
    	return "select gpl.pricetype,\r\n" + 
	    	"       grpp.generalreplacementprice_id,\r\n" + 
	    	"       gpl.code,\r\n" + 
	    	"       gpl.description,\r\n" + 
	    	"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
	    	"       grpp.price,\r\n" + 
	    	"       grpp.ratificationstartdate,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = grpp.creationuser_id),\r\n" + 
	    	"       grpp.creationtimestamp,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = grpp.systemuser_id),\r\n" + 
	    	"       grpp.timestamp,\r\n" + 
	    	"       (select p.code from product p where p.product_id = grpp.product_id) p_code,\r\n" + 
				getCFsDescriptionSubSelect("grpp.product_id", "product") + ",\r\n" + 
	    	"       (select sd.code\r\n" + 
	    	"          from sizedefinition sd\r\n" + 
	    	"         where sd.sizedefinition_id = grpp.sizedefinition_id) sd_code,\r\n" + 
				getCFsDescriptionSubSelect("grpp.sizedefinition_id", "sizedefinition") + ",\r\n" + 
	    	"       '' fm_code,\r\n" + 
	    	"       '' fm_desc,\r\n" + 
	    	"       0 pricetype,\r\n" + 
	    	"       0 changesperweek,\r\n" + 
	    	"       0 typeofrent,\r\n" + 
	    	"       0 invoicefrequencynumber,\r\n" +
	    	"       0 volumeprice,\r\n" + 
	    	"       0 percentage,\r\n" + 
	    	"       0 minimumAmount,\r\n" + 
	    	"       0 maximumAmount,\r\n" + 
	    	"       0 priceperminute,\r\n" + 
	    	"       0 selectableFor,\r\n" + 
	    	"       '' soil\r\n" +	
	    	"  from generalpricelist gpl, generalreplacementprice grpp\r\n" + 
	    	" where grpp.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
	    	"   and gpl.pricetype = ?\r\n" + 
	    	"   and trunc(grpp.startdate) = trunc(?)\r\n" + 
	    	getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * Two language ids because the fragment has two description subselects; an extra bind would
     * shift every later position in the union.
     */
    private int mapParametersForReplacementPrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 3

        stmt.setLong(idx++, languageID);			//product desc
        stmt.setLong(idx++, languageID);			//size desc
        stmt.setInt(idx++, 3);		//price type = 3
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    /**
     * Sales fragment: product and size like replacement, plus the line's volumeprice in column 22.
     */
    private String getSQLStatementForSalesPrice(long generalPriceListID, long currencyID) {	//if priceType is 4
    	return "select gpl.pricetype,\r\n" + 
	    	"       gsp.generalsalesprice_id,\r\n" + 
	    	"       gpl.code,\r\n" + 
	    	"       gpl.description,\r\n" + 
	    	"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
	    	"       gsp.price,\r\n" + 
	    	"       gsp.ratificationstartdate,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gsp.creationuser_id),\r\n" + 
	    	"       gsp.creationtimestamp,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gsp.systemuser_id),\r\n" + 
	    	"       gsp.timestamp,\r\n" + 
	    	"       (select p.code from product p where p.product_id = gsp.product_id) p_code,\r\n" + 
				getCFsDescriptionSubSelect("gsp.product_id", "product") + ",\r\n" + 
	    	"       (select sd.code\r\n" + 
	    	"          from sizedefinition sd\r\n" + 
	    	"         where sd.sizedefinition_id = gsp.sizedefinition_id) sd_code,\r\n" + 
				getCFsDescriptionSubSelect("gsp.sizedefinition_id", "sizedefinition") + ",\r\n" + 
	    	"       '' fm_code,\r\n" + 
	    	"       '' fm_desc,\r\n" + 
	    	"       0 pricetype,\r\n" + 
	    	"       0 changesperweek,\r\n" + 
	    	"       0 typeofrent,\r\n" + 
	    	"       0 invoicefrequencynumber,\r\n" +
	    	"       gsp.volumeprice,\r\n" + 
	    	"       0 percentage,\r\n" + 
	    	"       0 minimumAmount,\r\n" + 
	    	"       0 maximumAmount,\r\n" + 
	    	"       0 priceperminute,\r\n" + 
	    	"       0 selectableFor,\r\n" + 
	    	"       '' soil\r\n" +	
	    	"  from generalpricelist gpl, generalsalesprice gsp\r\n" + 
	    	" where gsp.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
	    	"   and gpl.pricetype = ?\r\n" + 
	    	"   and trunc(gsp.startdate) = trunc(?)\r\n" + 
	    	getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * Two language ids, type 4, the max date, then the filter.
     */
    private int mapParametersForSalesPrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 4

        stmt.setLong(idx++, languageID);			//product desc
        stmt.setLong(idx++, languageID);			//size desc
        stmt.setInt(idx++, 4);		//price type = 4
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    /**
     * Weight fragment: lines are keyed by weighing category, which fills the product code and
     * description columns; size and finishing columns are empty and column 28 carries the line's
     * soil value.
     */
    private String getSQLStatementForWeightPrice(long generalPriceListID, long currencyID) {	//if priceType is 5
    	return "select gpl.pricetype,\r\n" + 
	    	"       gwgp.generalweightprice_id,\r\n" + 
	    	"       gpl.code,\r\n" + 
	    	"       gpl.description,\r\n" + 
	    	"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
	    	"       gwgp.price,\r\n" + 
	    	"       gwgp.ratificationstartdate,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gwgp.creationuser_id),\r\n" + 
	    	"       gwgp.creationtimestamp,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gwgp.systemuser_id),\r\n" + 
	    	"       gwgp.timestamp,\r\n" + 
	    	"       (select w.code\r\n" + 
	    	"          from weighingcategory w\r\n" + 
	    	"         where w.weighingcategory_id = gwgp.weighingcategory_id) w_code,\r\n" + 
				getCFsDescriptionSubSelect("gwgp.weighingcategory_id", "weighingcategory") + ",\r\n" +
	    	"       '' sd_code,\r\n" +
	    	"       '' sd_desc,\r\n" +
	    	"       '' fm_code,\r\n" +
	    	"       '' fm_desc,\r\n" + 
	    	"       0 pricetype,\r\n" + 
	    	"       0 changesperweek,\r\n" + 
	    	"       0 typeofrent,\r\n" + 
	    	"       0 invoicefrequencynumber,\r\n" +
	    	"       0 volumeprice,\r\n" + 
	    	"       0 percentage,\r\n" + 
	    	"       0 minimumAmount,\r\n" + 
	    	"       0 maximumAmount,\r\n" + 
	    	"       0 priceperminute,\r\n" + 
	    	"       0 selectableFor,\r\n" + 
	    	"       gwgp.soil\r\n" + 
	    	"  from generalpricelist gpl, generalweightprice gwgp\r\n" + 
	    	" where gwgp.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
	    	"   and gpl.pricetype = ?\r\n" + 
	    	"   and trunc(gwgp.startdate) = trunc(?)\r\n" + 
	    	getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * One language id for the weighing category description, type 5, the max date, then the
     * filter.
     */
    private int mapParametersForWeightPrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 5
        
        stmt.setLong(idx++, languageID);			//weigh cat desc
        stmt.setInt(idx++, 5);		//price type = 5
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    /**
     * Repair fragment: joins repairtype directly for its code and selectableFor, takes the
     * description from one subselect and the price per minute from the line; the inner join drops
     * lines whose repair type row does not exist.
     */
    private String getSQLStatementForRepairPrice(long generalPriceListID, long currencyID) {	//if priceType is 6
    	return "select gpl.pricetype,\r\n" + 
    		"       grep.generalrepairprice_id,\r\n" + 
    		"       gpl.code,\r\n" + 
    		"       gpl.description,\r\n" + 
    		"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
    		"       grep.price,\r\n" + 
    		"       grep.ratificationstartdate,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = grep.creationuser_id),\r\n" + 
    		"       grep.creationtimestamp,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = grep.systemuser_id),\r\n" + 
    		"       grep.timestamp,\r\n" + 
    		"       rt.code rt_code,\r\n" + 
    			getCFsDescriptionSubSelect("grep.repairtype_id", "repairtype") + ",\r\n" +
    		"       '' sd_code,\r\n" +
    		"       '' sd_desc,\r\n" +
    		"       '' fm_code,\r\n" +
    		"       '' fm_desc,\r\n" + 
    		"       0 pricetype,\r\n" + 
    		"       0 changesperweek,\r\n" + 
    		"       0 typeofrent,\r\n" + 
    		"       0 invoicefrequencynumber,\r\n" +
    		"       0 volumeprice,\r\n" + 
    		"       0 percentage,\r\n" + 
    		"       0 minimumAmount,\r\n" + 
    		"       0 maximumAmount,\r\n" + 
    		"       grep.priceperminute,\r\n" + 
    		"       rt.selectableFor,\r\n" + 
    		"       '' soil\r\n" +
    		"  from generalpricelist gpl, generalrepairprice grep, repairtype rt\r\n" + 
    		" where grep.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
    		"   and grep.repairtype_id = rt.repairtype_id\r\n" + 
    		"   and gpl.pricetype = ?\r\n" + 
    		"   and trunc(grep.startdate) = trunc(?)\r\n" + 
    		getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * One language id for the repair type description, type 6, the max date, then the filter.
     */
    private int mapParametersForRepairPrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 6

        stmt.setLong(idx++, languageID);			//repair type desc
        stmt.setInt(idx++, 6);		//price type = 6
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    /**
     * Emblem fragment: product and size like sales, but without a volume price.
     */
    private String getSQLStatementForEmblemPrice(long generalPriceListID, long currencyID) {	//if priceType is 7
    	return "select gpl.pricetype,\r\n" + 
	    	"       gep.generalemblemprice_id,\r\n" + 
	    	"       gpl.code,\r\n" + 
	    	"       gpl.description,\r\n" + 
	    	"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
	    	"       gep.price,\r\n" + 
	    	"       gep.ratificationstartdate,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gep.creationuser_id),\r\n" + 
	    	"       gep.creationtimestamp,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gep.systemuser_id),\r\n" + 
	    	"       gep.timestamp,\r\n" + 
	    	"       (select p.code from product p where p.product_id = gep.product_id) p_code,\r\n" + 
				getCFsDescriptionSubSelect("gep.product_id", "product") + ",\r\n" + 
	    	"       (select sd.code\r\n" + 
	    	"          from sizedefinition sd\r\n" + 
	    	"         where sd.sizedefinition_id = gep.sizedefinition_id) sd_code,\r\n" + 
				getCFsDescriptionSubSelect("gep.sizedefinition_id", "sizedefinition") + ",\r\n" +
	    	"       '' fm_code,\r\n" +
	    	"       '' fm_desc,\r\n" + 
	    	"       0 pricetype,\r\n" + 
	    	"       0 changesperweek,\r\n" + 
	    	"       0 typeofrent,\r\n" + 
	    	"       0 invoicefrequencynumber,\r\n" +
	    	"       0 volumeprice,\r\n" + 
	    	"       0 percentage,\r\n" + 
	    	"       0 minimumAmount,\r\n" + 
	    	"       0 maximumAmount,\r\n" + 
	    	"       0 priceperminute,\r\n" + 
	    	"       0 selectableFor,\r\n" + 
	    	"       '' soil\r\n" +
	    	"  from generalpricelist gpl, generalemblemprice gep\r\n" + 
	    	" where gep.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
	    	"   and gpl.pricetype = ?\r\n" + 
	    	"   and trunc(gep.startdate) = trunc(?)\r\n" + 
	    	getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * Two language ids, type 7, the max date, then the filter.
     */
    private int mapParametersForEmblemPrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 7

        stmt.setLong(idx++, languageID);			//product desc
        stmt.setLong(idx++, languageID);			//size desc
        stmt.setInt(idx++, 7);		//price type = 7
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    /**
     * Insurance fragment: the same three description subselects as wash, with the line price-type
     * column fixed at 0.
     */
    private String getSQLStatementForInsurancePrice(long generalPriceListID, long currencyID) {	//if priceType is 9
    	return "select gpl.pricetype,\r\n" + 
	    	"       gip.generalinsuranceprice_id,\r\n" + 
	    	"       gpl.code,\r\n" + 
	    	"       gpl.description,\r\n" + 
	    	"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
	    	"       gip.price,\r\n" + 
	    	"       gip.ratificationstartdate,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gip.creationuser_id),\r\n" + 
	    	"       gip.creationtimestamp,\r\n" + 
	    	"       (select su.username\r\n" + 
	    	"          from systemuser su\r\n" + 
	    	"         where su.systemuser_id = gip.systemuser_id),\r\n" + 
	    	"       gip.timestamp,\r\n" + 
	    	"       (select p.code from product p where p.product_id = gip.product_id) p_code,\r\n" + 
				getCFsDescriptionSubSelect("gip.product_id", "product") + ",\r\n" + 
	    	"       (select sd.code\r\n" + 
	    	"          from sizedefinition sd\r\n" + 
	    	"         where sd.sizedefinition_id = gip.sizedefinition_id) sd_code,\r\n" + 
				getCFsDescriptionSubSelect("gip.sizedefinition_id", "sizedefinition") + ",\r\n" + 
	    	"       (select fm.code\r\n" + 
	    	"          from finishingmethod fm\r\n" + 
	    	"         where fm.finishingmethod_id = gip.finishingmethod_id) fm_code,\r\n" + 
	    		getCFsDescriptionSubSelect("gip.finishingmethod_id", "finishingmethod") + ",\r\n" + 
	    	"       0 pricetype,\r\n" + 
	    	"       0 changesperweek,\r\n" + 
	    	"       0 typeofrent,\r\n" + 
	    	"       0 invoicefrequencynumber,\r\n" +
	    	"       0 volumeprice,\r\n" + 
	    	"       0 percentage,\r\n" + 
	    	"       0 minimumAmount,\r\n" + 
	    	"       0 maximumAmount,\r\n" + 
	    	"       0 priceperminute,\r\n" + 
	    	"       0 selectableFor,\r\n" + 
	    	"       '' soil\r\n" +
	    	"  from generalpricelist gpl, generalinsuranceprice gip\r\n" + 
	    	" where gip.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
	    	"   and gpl.pricetype = ?\r\n" + 
	    	"   and trunc(gip.startdate) = trunc(?)\r\n" + 
	    	getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * Three language ids, type 9, the max date, then the filter.
     */
    private int mapParametersForInsurancePrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 9

        stmt.setLong(idx++, languageID);			//product desc
        stmt.setLong(idx++, languageID);			//size desc
        stmt.setLong(idx++, languageID);			//fm desc	
        stmt.setInt(idx++, 9);		//price type = 9
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }

    /**
     * Special charge fragment: the charge fills the product columns, and percentage, minimum and
     * maximum amount fill columns 23 to 25.
     */
    private String getSQLStatementForSpecialChargePrice(long generalPriceListID, long currencyID) {	//if priceType is 10
    	return "select gpl.pricetype,\r\n" + 
    		"       gscp.generalspecialchargeprice_id,\r\n" + 
    		"       gpl.code,\r\n" + 
    		"       gpl.description,\r\n" + 
    		"       (select c.code from currency c where gpl.currency_id = c.currency_id),\r\n" + 
    		"       gscp.price,\r\n" + 
    		"       gscp.ratificationstartdate,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = gscp.creationuser_id),\r\n" + 
    		"       gscp.creationtimestamp,\r\n" + 
    		"       (select su.username\r\n" + 
    		"          from systemuser su\r\n" + 
    		"         where su.systemuser_id = gscp.systemuser_id),\r\n" + 
    		"       gscp.timestamp,\r\n" + 
    		"       (select sc.code\r\n" + 
    		"          from specialcharge sc\r\n" + 
    		"         where sc.specialcharge_id = gscp.specialcharge_id) sc_code,\r\n" + 
				getCFsDescriptionSubSelect("gscp.specialcharge_id", "specialcharge") + ",\r\n" + 
    		"       '' sd_code,\r\n" + 
    		"       '' sd_desc,\r\n" + 
    		"       '' fm_code,\r\n" + 
    		"       '' fm_desc,\r\n" + 
    		"       0 pricetype,\r\n" + 
    		"       0 changesperweek,\r\n" + 
    		"       0 typeofrent,\r\n" + 
    		"       0 invoicefrequencynumber,\r\n" +
    		"       0 volumeprice,\r\n" + 
    		"       gscp.percentage,\r\n" + 
    		"       gscp.minimumAmount,\r\n" + 
    		"       gscp.maximumAmount,\r\n" + 
    		"       0 priceperminute,\r\n" + 
    		"       0 selectableFor,\r\n" + 
    		"       '' soil\r\n" +
    		"  from generalpricelist gpl, generalspecialchargeprice gscp\r\n" + 
    		" where gscp.generalpricelist_id = gpl.generalpricelist_id\r\n" + 
    		"   and gpl.pricetype = ?\r\n" + 
    		"   and trunc(gscp.startdate) = trunc(?)\r\n" + 
    		getSQLWhereForRatification(generalPriceListID, currencyID);
    }
    
    /**
     * One language id for the special charge description, type 10, the max date, then the filter.
     */
    private int mapParametersForSpecialChargePrice(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID, long languageID) throws SQLException {	//if priceType is 10

    	stmt.setLong(idx++, languageID);			//special charge desc
        stmt.setInt(idx++, 10);		//price type = 10
    	stmt.setDate(idx++, ABSUtil.getABSMaxDate());
    	
    	idx = mapParametersWhereForRatification(stmt, idx, generalPriceListID, currencyID);
    	
    	return idx;
    }
    
    
    /**
     * A list id above zero takes precedence; the currency filter is added only when no list id is
     * given, and with neither nothing is added. Example: list 15 and currency 3 filter on list 15
     * alone; list 0 and currency 3 filter on currency 3.
     */
    private String getSQLWhereForRatification(long generalPriceListID, long currencyID) {

    	return (generalPriceListID > 0 ? "   and gpl.generalpricelist_id = ?\r\n" : "") +
        		   (generalPriceListID <= 0 && currencyID > 0 ? "   and gpl.currency_id = ?\r\n" : "");
    }
    
    /**
     * Tests exactly the conditions of getSQLWhereForRatification, so one value is bound for each
     * clause it emitted and the returned position stays correct.
     */
    private int mapParametersWhereForRatification(PreparedStatement stmt, int idx, long generalPriceListID, long currencyID) throws SQLException {
    	
    	if (generalPriceListID > 0) {
            stmt.setLong(idx++, generalPriceListID);
        }
        if (generalPriceListID <= 0 && currencyID > 0) {
            stmt.setLong(idx++, currencyID);
        }

        return idx;
    }
    
    /**
     * For each price line, copies its ratification start date into its start date and stamps
     * ratification user and time plus the audit columns. The table is chosen per line from its
     * price list type, so the statement is rebuilt and the previous one closed on every pass. A
     * unique or primary key violation is reported with a localized overlapping-prices message;
     * other SQL errors are rethrown.
     */
    @Override
    public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String tableName = "";
        
        try {
        	
        	for (DTOPriceRatification gp : prices) {
        		
        		switch(gp.getPriceListType()){
	        		case 1: tableName = "WASH"; break;
	        		case 2: tableName = "RENT"; break;
	        		case 3: tableName = "REPLACEMENT"; break;
	        		case 4: tableName = "SALES"; break;
	        		case 5: tableName = "WEIGHT"; break;
	        		case 6: tableName = "REPAIR"; break;
	        		case 7: tableName = "EMBLEM"; break;
	        		case 9: tableName = "INSURANCE"; break;
	        		case 10: tableName = "SPECIALCHARGE"; break;
        		}
        		
    			String sqlStatement = "update general" + tableName + "price gp \r\n" + 
    					"   set gp.startdate             = gp.ratificationstartdate,\r\n" + 
    					"       gp.ratificationuser_id   = ?,\r\n" + 
    					"       gp.ratificationtimestamp = ?,\r\n" + 
    					"       gp.systemuser_id         = ?,\r\n" + 
    					"       gp.timestamp             = ? \r\n" + 
    					" where gp.general" + tableName + "price_id = ?\r\n";
    			
    			DbUtils.close(stmt);
    			stmt = con.prepareStatement(sqlStatement);
        	
    			int idx = 1;
    			stmt.setLong(idx++, getSysUserID());
    			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    			stmt.setLong(idx++, getSysUserID());
    			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    			stmt.setLong(idx++, gp.getID());
    			try {

    				stmt.executeUpdate();
    			} catch (SQLException e) {
    				
    				int sqlErrorCode = e.getErrorCode();
					if (sqlErrorCode == ExceptionHandlerServer.DUP_VAL_ON_INDEX ||
							sqlErrorCode == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) 
					{
						//"Existing overlapping price list; 
						//price type=[price list type left hand]; ratification start date: [date from from right hand] "
						String msg = getResourceBundle("PriceRatification_Res").getString("msgOverlappingPrices") + " " + 
						             PriceUpdates.getPriceListTypeCode(gp.getPriceListType(), false, getSession().getLocale()) +
								     ", " + getResourceBundle("PriceRatification_Res").getString("msgRatificationStartDate") + " " + gp.getRatificationStartDate();
					        
						throw new ServerArchipelException(msg);
					}				
					else {
						throw e;
					}
    			}
        	}
        } catch (SQLException e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Deletes each given price line from the table selected by its price list type, re-preparing
     * the statement per line. A failure ends the loop, so lines after the failing one are not
     * deleted in this call.
     */
    @Override
    public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String tableName = "";
        
        try {
        	
        	for (DTOPriceRatification gp : prices) {
        		
        		switch(gp.getPriceListType()){
	        		case 1: tableName = "WASH"; break;
	        		case 2: tableName = "RENT"; break;
	        		case 3: tableName = "REPLACEMENT"; break;
	        		case 4: tableName = "SALES"; break;
	        		case 5: tableName = "WEIGHT"; break;
	        		case 6: tableName = "REPAIR"; break;
	        		case 7: tableName = "EMBLEM"; break;
	        		case 9: tableName = "INSURANCE"; break;
	        		case 10: tableName = "SPECIALCHARGE"; break;
        		}
        		
    			String sqlStatement = "delete from general" + tableName + "price gp \r\n" + 
    					" where gp.general" + tableName + "price_id = ?\r\n";
    			
    			DbUtils.close(stmt);
    			stmt = con.prepareStatement(sqlStatement);
        	
    			int idx = 1;
    			stmt.setLong(idx++, gp.getID());
    			
				stmt.executeUpdate();
        	}
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Returns the general lists of one price type attached to a contract whose contract price list
     * ends after the database's current time, each with priority and dates on a new
     * ContractPriceList; no ordering is requested.
     */
    @Override
    public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmt 	= null;
        String sqlStatement 	= null;
        ResultSet rs 			= null;
        
        ArrayList<GeneralPriceList> generalPriceLists = new ArrayList<GeneralPriceList>();
        try {
            
        	sqlStatement =  
                         "select gpl.generalpricelist_id, gpl.code, gpl.description, " +
                         "cpl.contractpricelist_id, cpl.priority, cpl.startdate, cpl.enddate " +
                         "  from generalpricelist gpl, contractpricelist cpl" +
                         "  where cpl.contract_id = ?" +
                         "    and cpl.generalpricelist_id = gpl.generalpricelist_id" +
                         "    and gpl.pricetype = ?" +
                         "    and cpl.enddate > sysdate ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractID);
            stmt.setInt(2, priceType);
            rs = stmt.executeQuery();
            GeneralPriceList gpl = null;
            while (rs.next()) {
            	
            	int index = 1;
            	gpl = new GeneralPriceList(rs.getLong(index++)); 
            	gpl.setCode(rs.getString(index++));
            	gpl.setDescription(rs.getString(index++));
            	gpl.setContractPriceList(new ContractPriceList(rs.getLong(index++)));
            	gpl.getContractPriceList().setPriority(rs.getShort(index++));
            	gpl.getContractPriceList().setStartDate(rs.getDate(index++));
            	gpl.getContractPriceList().setEndDate(rs.getDate(index++));
            	
            	generalPriceLists.add(gpl);
            }
        } catch (SQLException e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null)    {
                	rs.close();
                }
                DbUtils.close(stmt);
            } catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
        return generalPriceLists;
    }
    
    /**
     * Runs the stored procedure bgg_excel_pricelist.export_generalpricelists with six list ids,
     * the job part id and the session user's id. SQLExceptions are not handled here and reach the
     * caller.
     */
    @Override
    public void externalUpdatePrices(long generalWashPriceListID,long generalRentPriceListID,
    		long generalReplacementPriceListID,long generalSalesPriceListID,long generalWeightsPriceListID,
    		long generalRepairPriceListID, long absLogProcessJobPartID) throws SQLException {

		Connection            conn            = null;
		CallableStatement     stmt            = null;

		conn            = Transaction.getConnection();
		try {
			stmt = conn.prepareCall("{call bgg_excel_pricelist.export_generalpricelists(?, ?, ?, ?, ?, ?, ?, ?)}");
			int idx = 1;
			// Binds follow the procedure's parameter order, not the method's: the repair list id
			// goes third, before replacement, sales and weights.
			stmt.setLong(idx++, generalWashPriceListID);
			stmt.setLong(idx++, generalRentPriceListID);
			stmt.setLong(idx++, generalRepairPriceListID);
			stmt.setLong(idx++, generalReplacementPriceListID);
			stmt.setLong(idx++, generalSalesPriceListID);
			stmt.setLong(idx++, generalWeightsPriceListID);
			stmt.setLong(idx++, absLogProcessJobPartID);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.execute();
		}
		finally {
			
			DbUtils.close(stmt);
		}
    }

    /**
     * Customer variant: the same package's export_customerpricelists with customer id, job part id
     * and session user id; SQLExceptions reach the caller.
     */
    @Override
    public void externalUpdatePrices(long customerID, long absLogProcessJobPartID) throws SQLException {

		Connection            conn            = null;
		CallableStatement     stmt            = null;

		conn            = Transaction.getConnection();
		try {
			stmt = conn.prepareCall("{call bgg_excel_pricelist.export_customerpricelists(?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, absLogProcessJobPartID);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.execute();
		}
		finally {
			
			DbUtils.close(stmt);
		}
    }
    
    /**
     * Runs the package's import_pricelist with the job part id and the session user id;
     * SQLExceptions reach the caller.
     */
    @Override
    public void importExternalPrices(long absLogProcessJobPartID) throws SQLException {

		Connection            conn            = null;
		CallableStatement     stmt            = null;

		conn            = Transaction.getConnection();
		try {
			stmt = conn.prepareCall("{call bgg_excel_pricelist.import_pricelist(?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, absLogProcessJobPartID);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.execute();
		}
		finally {
			
			DbUtils.close(stmt);
		}
    }
    

    /**
     * Sets ACTIVE to 'Y' for one list and stamps the audit columns; an id with no row updates
     * nothing and raises no error.
     */
    @Override
    public void activateGPL(long generalPriceListID) throws ServerArchipelException {
    	
        Connection con = Transaction.getConnection();
        PreparedStatement stmtUpd = null;
        
        try {
        	
            String sqlStatement = "update GENERALPRICELIST set ACTIVE = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            "where GENERALPRICELIST_ID = ? ";
            stmtUpd = con.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmtUpd.setString(idx++, "Y");
            stmtUpd.setLong(idx++, getSysUserID());
            stmtUpd.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmtUpd.setLong(idx++, generalPriceListID);
            
            stmtUpd.executeUpdate();
            
       } catch (Exception e) {
    	   ExceptionHandlerServer.handle(e);
       } finally {
           DbUtils.close(stmtUpd);
       }
    }
	/**
	 * Returns the inherited helper field as it stands.
	 */
	@Override
	public PersistenceDelegateHelper getPersistenceDelegate() {
		return persistenceDelegateHelper;
	}

	/**
	 * True when any list of the given price type and currency carries the default flag; unlike
	 * getDefaultGeneralPriceList the type is a parameter and the currency must match as well.
	 */
	@Override
	public boolean hasDefaultPriceForSelectedCurrency(int priceType, long currencyID) throws ServerArchipelException {

        Connection con 	= Transaction.getConnection();
        PreparedStatement stmt 	= null;
        ResultSet rs = null;
        
        try	{
        	String sqlStatement = 	"select * \n" +
        			"from   GENERALPRICELIST gpl \n" +
        			"where  GPL.DEFAULTPRICELIST = 'Y' \n" +
        			"and    GPL.PRICETYPE = ? \n" +
        			"and    GPL.CURRENCY_ID = ?";
        			
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, priceType);
            stmt.setLong(2, currencyID);

            rs = stmt.executeQuery();
            
            if (rs.next()) {
            	return true;
            }
            DbUtils.close(stmt);
            
        } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
	       } finally {
	           DbUtils.close(rs, stmt);
	       }
		return false;
	}
}
