package obvatia.dal.contract;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;
import org.springframework.stereotype.Repository;

@Repository
public final class PDContract
        extends PersistenceDelegate<Contract>
        implements IPDContract {

    private IPDCustomer pdCustomer;
    private IPDGeneralPriceList pdGeneralPriceList;

    @Override
    public void loadInfo(PreparedStatement stmt, Contract po)
            throws Exception {
        ResultSet rs = null;
        int index = 1;

        try {
            Contract contract = po;
            // Column 1 is bound to the contract ID; that same ID is the only parameter, so a
            // prepared statement with more placeholders fails here.
            stmt.setLong(index++, contract.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2 because column 1 of the result is the contract ID,
                // which the object already holds. Every read below goes strictly by position, so
                // its order must match the select list column for column. Adding, removing or
                // reordering a column means changing this method, createOrStore and the select
                // text together.
                index = 2;
                long linkID;
                contract.setCode(rs.getString(index++));
                contract.setDescription(rs.getString(index++));
                // getLong returns 0 for a SQL NULL, so wasNull is the only way to tell "no link"
                // from an ID of 0. Each link below uses the same check and stores null instead of
                // a stub with ID 0.
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setContractType(null);
                } else {
                    // Links are set as stubs holding only the ID; loadDetails or loadEmployeeData
                    // fill in the rest later.
                    contract.setContractType(new ContractType(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setUserGroup(null);
                } else {
                    contract.setUserGroup(new UserGroup(linkID));
                }
                contract.setContractDocument(rs.getString(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setSalesEmployee(null);
                } else {
                    contract.setSalesEmployee(new Employee(linkID));
                }
                
                // A flag is true only for exactly "Y". NULL, "N" or any other value reads as
                // false, and createOrStore writes only "Y" or "N".
                contract.setCommisionPayableSales("Y".equals(rs.getString(index++)));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setAccountManager(null);
                } else {
                    contract.setAccountManager(new Employee(linkID));
                }
                
                contract.setCommisionPayableAccMgr("Y".equals(rs.getString(index++)));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCustomer(null);
                } else {
                    contract.setCustomer(new Customer(linkID));
                }
                contract.setOwner(rs.getString(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setAddress(null);
                } else {
                    contract.setAddress(new Address(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCountry(null);
                } else {
                    contract.setCountry(new Country(linkID));
                }
                contract.setCvrNumber(rs.getString(index++));
                contract.setPhoneNumber(rs.getString(index++));
                contract.setSignDate(rs.getDate(index++));
                contract.setStartDate(rs.getDate(index++));
                contract.setEndDate(rs.getDate(index++));
                // getShort and getInt return 0 for NULL, so a missing number here cannot be told
                // apart from a stored 0.
                contract.setDuration(rs.getShort(index++));
                contract.setTermOfNotice(rs.getShort(index++));
                contract.setTerminationDate(rs.getDate(index++));
                contract.setRenegotiationDate(rs.getDate(index++));
                contract.setWarnPriceIncrease("Y".equals(rs.getString(index++)));
                contract.setWarnPriceIncreaseDays(rs.getShort(index++));
                contract.setAutExtensionPeriod(rs.getShort(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setContactPerson(null);
                } else {
                    contract.setContactPerson(new ContactPerson(linkID));
                }
                contract.setContactPersonName(rs.getString(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setGainReason(null);
                } else {
                    contract.setGainReason(new GainLostReason(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setGainCompetitor(null);
                } else {
                    contract.setGainCompetitor(new Competitor(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setLostReason(null);
                } else {
                    contract.setLostReason(new GainLostReason(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setLostCompetitor(null);
                } else {
                    contract.setLostCompetitor(new Competitor(linkID));
                }
                contract.setStartDatePriceIncrease(rs.getDate(index++));
                contract.setUpdateEvery(rs.getShort(index++));
                contract.setPreviousPriceIncrease(rs.getDate(index++));
                contract.setNextSchedulePriceIncrease(rs.getDate(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setAgreedPriceIndex(null);
                } else {
                    contract.setAgreedPriceIndex(new PriceIndex(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setNotAgreedPriceIndex(null);
                } else {
                    contract.setNotAgreedPriceIndex(new PriceIndex(linkID));
                }
                contract.setAllowNotAgreedPriceLists("Y".equals(rs.getString(index++)));
                contract.setPurchaseOrder(rs.getString(index++));
                contract.setPurchaseOrderValue(rs.getInt(index++));
                contract.setPurchaseOrderExpirationDate(rs.getDate(index++));
                contract.setEstimatedweeklysales(rs.getShort(index++));
                contract.setRemark(rs.getString(index++));
                contract.setSystemUserID(rs.getLong(index++));
                contract.setTimestamp(rs.getTimestamp(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setStatus(null);
                } else {
                    contract.setStatus(new Status(linkID));
                }
                contract.setCategory(rs.getInt(index++));

                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setMasterAgreement(null);
                } else {
                    contract.setMasterAgreement(new MasterAgreement(linkID));
                }

                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCurrency(null);
                } else {
                    contract.setCurrency(new Currency(linkID));
                }
                
                contract.setEmail(rs.getString(index++));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setTransactionType(null);
                } else {
                    contract.setTransactionType(new TransactionType(linkID));
                }
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCompliancyTemplate(null);
                } else {
                    contract.setCompliancyTemplate(new CompliancyTemplate(linkID));
                }
                
                contract.setGarmentsContract(rs.getInt(index++));
                
                contract.setAllowNonContractProducts("Y".equals(rs.getString(index++)));
                
                contract.setUseProdSizeSurchargePricing("Y".equals(rs.getString(index++)));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setSalesLeadEmployee(null);
                } else {
                    contract.setSalesLeadEmployee(new Employee(linkID));
                }
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setSalesEmployee2(null);
                } else {
                    contract.setSalesEmployee2(new Employee(linkID));
                }
                
                contract.setSalesEmployee1Percentage(rs.getDouble(index++));
                contract.setSalesEmployee2Percentage(rs.getDouble(index++));
                contract.setPurchaseOrderType(rs.getInt(index++));
                contract.setAllowNonContractEmbTemp("Y".equals(rs.getString(index++)));
                contract.setAllowNonContractWearerFunc("Y".equals(rs.getString(index++)));
                contract.setBranded("Y".equals(rs.getString(index++)));
                contract.setQuantityManagement("Y".equals(rs.getString(index++)));
                contract.setContractDocumentURL(rs.getString(index++));
            } else {
                // No row for the ID is reported as an SQLException carrying NO_DATA_FOUND as its
                // vendor code, so callers can tell a missing contract from other SQL errors.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Runs on both the found and not-found paths, so the result set is closed even when
            // the exception above is thrown.
            DbUtils.close(rs);
        }
    }

    /**
     * Fills each linked employee stub with its full data. A null link is skipped, so a contract
     * with no employees loads nothing here.
     */
    @Override
    public void loadEmployeeData(PersistentObject po) throws ServerArchipelException {
        Contract contract = (Contract) po;
        if (contract.getSalesEmployee() != null) {
            this.genericLoadInfo(contract.getSalesEmployee());
        }
        if (contract.getAccountManager() != null) {
            this.genericLoadInfo(contract.getAccountManager());
        }
        if (contract.getSalesLeadEmployee() != null) {
            this.genericLoadInfo(contract.getSalesLeadEmployee());
        }
        if (contract.getSalesEmployee2() != null) {
            this.genericLoadInfo(contract.getSalesEmployee2());
        }
    }

    @Override
    public void loadDetails(Contract po)
            throws ServerArchipelException {

        Contract contract = po;

        // A null first argument and the contract ID are passed, so the price lists are looked up
        // by contract alone.
        contract.setContractGeneralPricelist(pdGeneralPriceList.loadBothPricelists(null, contract.getID()));

        IPDContractComponentGrmSettings pdContractComponentGrmSettings = Main.getBean(IPDContractComponentGrmSettings.class);

        long nameLabelID = pdContractComponentGrmSettings.existsNameLabelLayout(contract.getID());
        // Any ID above 0 counts as a layout being present; 0 or a negative value counts as none.
        contract.setNameLabelLayoutPresent(nameLabelID > 0);

        // Runs after loadInfo has set the stubs; on a contract whose links were never read, every
        // check below finds null and loads nothing.
        this.loadEmployeeData(po);

        if (contract.getContactPerson() != null) {
            this.genericLoadInfo(contract.getContactPerson());
        }
        if (contract.getCustomer() != null) {
            // The stub customer is replaced by a fully loaded object rather than being filled in
            // place, so any earlier reference to the stub keeps only its ID.
            Customer customer = pdCustomer.getCustomerDetailsForUniqueItem(contract.getCustomer().getID(), true);
            Currency currency = pdCustomer.getCustomerCurrency(contract.getCustomer().getID());

            contract.setCustomer(customer);
            // The currency has to be set after the replacement above; setting it on the old stub
            // would be lost.
            contract.getCustomer().setCurrency(currency);
        }
        if (contract.getStatus() != null) {
            // Status, currency, transaction type and compliancy template go through genericLoad,
            // while the other links go through genericLoadInfo.
            this.genericLoad(contract.getStatus());
        }

        if (contract.getCurrency() != null) {
            this.genericLoad(contract.getCurrency());
        }

        if (contract.getTransactionType() != null) {
            this.genericLoad(contract.getTransactionType());
        }

        if (contract.getMasterAgreement() != null) {
            this.genericLoadInfo(contract.getMasterAgreement());
        }

        if (contract.getCompliancyTemplate() != null) {
            this.genericLoad(contract.getCompliancyTemplate());
        }
        
        // Runs last, once every link above has been loaded.
        populateFlexFields(contract);
    }

    /**
     * Shared by create and store. On create the new ID is bound as parameter 1 and the data starts
     * at 2. On store the data starts at 1 and the ID is bound last, for the WHERE clause. The
     * insert and update statements must therefore list the same columns in the same order as the
     * binds below.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception {
        long id = 0;
        int index = 1;
        int rows = 0;
        Contract contract = (Contract) po;

        if (createOperation) {
            try {
                // The new ID is taken before the insert, and any failure becomes an SQLException
                // with a localized message. The original exception is not chained on, so its cause
                // is lost.
                id = getTableNextID(Transaction.getConnection(), "CONTRACT");
            } catch (Exception ex) {
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            // The ID is set on the object before the insert runs, so if executeUpdate throws, the
            // object still holds the unused ID.
            contract.setID(id);
            stmt.setLong(index++, contract.getID());
        }
        stmt.setString(index++, contract.getCode());
        stmt.setString(index++, contract.getDescription());
        // Contract type is bound without a null check; a contract with no type fails here with a
        // NullPointerException.
        stmt.setLong(index++, contract.getContractType().getID());
        if (contract.getUserGroup() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getUserGroup().getID());
        }
        if (contract.getContractDocument() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getContractDocument());
        }
        if (contract.getSalesEmployee() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getSalesEmployee().getID());
        }

        
        stmt.setString(index++, contract.isCommisionPayableSales() ? "Y":"N");

        
        if (contract.getAccountManager() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getAccountManager().getID());
        }

        
        stmt.setString(index++, contract.isCommisionPayableAccMgr() ? "Y":"N");

        
        if (contract.getCustomer() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCustomer().getID());
        }
        if (contract.getOwner() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getOwner());
        }
        if (contract.getAddress() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getAddress().getID());
        }
        if (contract.getCountry() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCountry().getID());
        }
        if (contract.getCvrNumber() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getCvrNumber());
        }
        if (contract.getPhoneNumber() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getPhoneNumber());
        }
        // Dates, shorts and ints are bound directly. A null date is passed to the driver
        // unchanged, and primitive getters cannot carry NULL, so an unset number is stored as 0.
        stmt.setDate(index++, contract.getSignDate());
        stmt.setDate(index++, contract.getStartDate());
        stmt.setDate(index++, contract.getEndDate());
        stmt.setShort(index++, contract.getDuration());
        stmt.setShort(index++, contract.getTermOfNotice());
        stmt.setDate(index++, contract.getTerminationDate());
        stmt.setDate(index++, contract.getRenegotiationDate());
        stmt.setString(index++, contract.isWarnPriceIncrease() ? "Y" : "N");
        stmt.setShort(index++, contract.getWarnPriceIncreaseDays());
        stmt.setShort(index++, contract.getAutExtensionPeriod());
        if (contract.getContactPerson() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getContactPerson().getID());
        }
        if (contract.getContactPersonName() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getContactPersonName());
        }
        if (contract.getGainReason() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getGainReason().getID());
        }
        if (contract.getGainCompetitor() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getGainCompetitor().getID());
        }
        if (contract.getLostReason() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getLostReason().getID());
        }
        if (contract.getLostCompetitor() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getLostCompetitor().getID());
        }
        stmt.setDate(index++, contract.getStartDatePriceIncrease());
        stmt.setShort(index++, contract.getUpdateEvery());
        stmt.setDate(index++, contract.getPreviousPriceIncrease());
        stmt.setDate(index++, contract.getNextSchedulePriceIncrease());
        // Like the contract type, the agreed price index must be non-null; only the not-agreed
        // index may be absent.
        stmt.setLong(index++, contract.getAgreedPriceIndex().getID());
        if (contract.getNotAgreedPriceIndex() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getNotAgreedPriceIndex().getID());
        }
        stmt.setString(index++, contract.isAllowNotAgreedPriceLists() ? "Y" : "N");
        // Purchase order, remark and email are bound as they are, with no setNull branch, unlike
        // the other text fields.
        stmt.setString(index++, contract.getPurchaseOrder());
        stmt.setInt(index++, contract.getPurchaseOrderValue());
        stmt.setDate(index++, contract.getPurchaseOrderExpirationDate());
        stmt.setShort(index++, contract.getEstimatedweeklysales());
        stmt.setString(index++, contract.getRemark());
        // The user and time saved come from the caller and the server clock, not from the contract
        // object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (contract.getStatus() == null) {
            // A contract with no status is saved with the status found for the codes "CO" and "20"
            // in the default locale. The object itself keeps a null status.
            long approvedStatusID = AppServer.getInstance().getStatusID("CO", "20", Locale.getDefault());
            stmt.setLong(index++, approvedStatusID);
        } else {
            stmt.setLong(index++, contract.getStatus().getID());
        }
        
        stmt.setInt(index++, contract.getCategory());
        
        if (contract.getMasterAgreement() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getMasterAgreement().getID());
        }
        
        if (contract.getCurrency() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCurrency().getID());
        }
                    
        stmt.setString(index++, contract.getEmail());
        if (contract.getTransactionType() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getTransactionType().getID());
        }
        
        if (contract.getCompliancyTemplate() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCompliancyTemplate().getID());
        }
        stmt.setInt(index++, contract.getGarmentsContract());
        stmt.setString(index++, contract.isAllowNonContractProducts() ? "Y":"N");
        stmt.setString(index++, contract.isUseProdSizeSurchargePricing() ? "Y":"N");
        
        if (contract.getSalesLeadEmployee() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getSalesLeadEmployee().getID());
        }
        
        if (contract.getSalesEmployee2() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getSalesEmployee2().getID());
        }
        
        stmt.setDouble(index++, contract.getSalesEmployee1Percentage());
        stmt.setDouble(index++, contract.getSalesEmployee2Percentage());
        stmt.setInt(index++, contract.getPurchaseOrderType());
        stmt.setString(index++, contract.isAllowNonContractEmbTemp() ? "Y" : "N");
        stmt.setString(index++, contract.isAllowNonContractWearerFunc() ? "Y" : "N");
        stmt.setString(index++, contract.isBranded() ? "Y" : "N");
        stmt.setString(index++, contract.isQuantityManagement() ? "Y" : "N");
        if (contract.getContractDocumentURL() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getContractDocumentURL());
        }

        // Only an update binds the ID here as the last parameter, for the WHERE clause.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        rows = stmt.executeUpdate();
        // An update that touches no row means the contract does not exist, and it is reported with
        // the same NO_DATA_FOUND code as loadInfo. An insert's row count is not checked.
        if ((!createOperation) && (rows == 0)) {
            throw new SQLException("", "", (ExceptionHandlerServer.NO_DATA_FOUND));
        }
        // Returns the new ID on create and 0 on store.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, Contract po, long sysUserID)
            throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, Contract po, long sysUserID)
            throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        // The column order here is the order loadInfo reads by position, starting with CONTRACT_ID
        // as column 1.
        return "select CONTRACT_ID, CODE, DESCRIPTION, CONTRACTTYPE_ID, USERGROUP_ID, CONTRACTDOCUMENT, SALESEMPLOYEE_ID, COMMISIONPAYABLESALES, ACCOUNTMANAGER_ID, COMMISIONPAYABLEACCMGR, CUSTOMER_LINK_ID, OWNER, ADDRESS_ID, COUNTRY_ID, CVRNUMBER, PHONENUMBER, SIGNDATE, STARTDATE, ENDDATE, DURATION, TERMOFNOTICE, TERMINATIONDATE, RENEGOTIATIONDATE, WARNPRICEINCREASE, WARNDAYSPRICEINCREASE, AUTEXTENSIONPERIOD, CONTACTPERSON_ID, CONTACTPERSONNAME, GAINREASON_ID, GAINCOMPETITOR_ID, LOSTREASON_ID, LOSTCOMPETITOR_ID, STARTDATEPRICEINCREASE, UPDATEEVERY, PREVIOUSPRICEINCREASE, NEXTSCHEDULEPRICEINCREASE, AGREEDPRICEINDEX_ID, NOTAGREEDPRICEINDEX_ID, ALLOWNOTAGREEDPRICELISTS, PURCHASEORDER, PURCHASEORDERVALUE, PURCHASEORDEREXPIRATIONDATE, ESTIMATEDWEEKLYSALES, REMARK, SYSTEMUSER_ID, TIMESTAMP, STATUS_ID, CATEGORY, MASTERAGREEMENT_ID, CURRENCY_ID, EMAIL, TRANSACTIONTYPE_ID, "
                + " COMPLIANCYTEMPLATE_ID, GARMENTSCONTRACT, ALLOWNONCONTRACTPRODUCTS, USEPRODSIZESURCHARGEPRICING, SALESLEADEMPLOYEE_ID, "
                + " SALESEMPLOYEE2_ID, SALESEMPLOYEE1PERCENTAGE, SALESEMPLOYEE2PERCENTAGE, PURCHASEORDERTYPE, ALLOWNONCONTRACTEMBTEMP, ALLOWNONCONTRACTWEARERFUNC, "
            + " BRANDED, QUANTITYMANAGEMENT from CONTRACT "
                + " where 0=0";
    }

}
