/*
 * Maps invoice line detail objects to and from the INVOICELINEDETAIL table over JDBC, always on
 * the connection from Transaction.getConnection(). The constructor fills the inherited statement
 * fields with this table's SQL. getCollection and loadInfo read rows in the 21-column order of the
 * select strings, and createOrStore binds the same columns for insert and update; create and store
 * only pick its mode. getInvLineDetailForCreateInvLine sums detail rows into unsaved
 * InvoiceLineProduct objects, and setInvoiceLineID writes an invoice line ID back onto the detail
 * rows that match a set of key columns.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineDetail;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Column positions in the select, insert and update strings must stay in step with the index
 * counters in getCollection, loadInfo and createOrStore, so adding or moving a column means
 * changing all of them together.
 */
@Repository
public final class PDInvoiceLineDetail extends PersistenceDelegate<InvoiceLineDetail> implements IPDInvoiceLineDetail{
	/**
	 * Builds each SQL string once per instance and stores it in the inherited fields;
	 * LOCK_AND_GET_UPD_INFO reads only the user and timestamp columns and locks the row with FOR
	 * UPDATE.
	 */
	public PDInvoiceLineDetail() {
		super();
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                // The base query ends in "where 0=0", so the criteria can always be appended with
                // AND; with no criteria the query returns the whole table.
                sqlStatement += " AND " + sqlWhere;
            }
            
            stmt = con.prepareStatement(sqlStatement);
            
            // Bind values are supplied only when a WHERE fragment exists, because without it the
            // statement has no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            
            rs = stmt.executeQuery();
            // The driver's fetch size is only a row-fetch hint, not the row count, so it serves as
            // an initial capacity and the list grows as needed, including from 0.
            final int fetchSize = rs.getFetchSize();
            
            al = new ArrayList(fetchSize);
            while (rs.next()) {
                long id = rs.getLong(1);
                int index = 1;
                // Column 1 holds the ID already read, so index moves to 2 and the following reads
                // start at INVOICEHEADER_ID.
                index++;
                InvoiceLineDetail invoicelinedetail = new InvoiceLineDetail(id);
                long invoiceHeaderId = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference
                // from a real ID 0; a non-null ID becomes an object carrying only that ID, with
                // nothing else loaded.
                if (rs.wasNull()) {
                    invoicelinedetail.setInvoiceHeader(null);
                } else {
                    invoicelinedetail.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
                }

                long invoiceLineId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setInvoiceLine(null);
                } else {
                    invoicelinedetail.setInvoiceLine(new InvoiceLineProduct(invoiceLineId));
                }

                long distributionPointId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setDistributionPoint(null);
                } else {
                    invoicelinedetail.setDistributionPoint(new DistributionPoint(distributionPointId));
                }

                long productId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setProduct(null);
                } else {
                    invoicelinedetail.setProduct(new Product(productId));
                }

                long sizeDefinitionId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setSizedefinition(null);
                } else {
                    invoicelinedetail.setSizedefinition(new SizeDefinition(sizeDefinitionId));
                }
                
                long finishingMethodId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setFinishingMethod(null);
                } else {
                    invoicelinedetail.setFinishingMethod(new FinishingMethod(finishingMethodId));
                }

                long deliverySchemeId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setDeliveryScheme(null);
                } else {
                    invoicelinedetail.setDeliveryScheme(new DeliveryScheme(deliverySchemeId));
                }
                
                long costCenterId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setCostCenter(null);
                } else {
                    invoicelinedetail.setCostCenter(new CostCenter(costCenterId));
                }
                // getDouble returns 0 for SQL NULL, so a NULL price, discount, quantity or amount
                // arrives as 0.0 rather than as a missing value.
                invoicelinedetail.setInvPeriodPrice(rs.getDouble(index++));
                invoicelinedetail.setInvPeriodDiscount(rs.getDouble(index++));
                invoicelinedetail.setInvQty(rs.getDouble(index++));
                invoicelinedetail.setInvCalcPrice(rs.getDouble(index++));
                invoicelinedetail.setInvCalcAmount(rs.getDouble(index++));
                // getDate returns null for SQL NULL, so start and end dates may be null on the
                // object.
                invoicelinedetail.setStartdate(rs.getDate(index++));
                invoicelinedetail.setEnddate(rs.getDate(index++));
                // A NULL line type or user ID arrives as 0, because getInt and getLong give 0 for
                // SQL NULL.
                invoicelinedetail.setDetailLineType(rs.getInt(index++));
                invoicelinedetail.setSystemUserID(rs.getLong(index++));
                invoicelinedetail.setTimestamp(rs.getTimestamp(index++));

                // Column 20; handled like the other references so that a NULL correction type
                // stays null rather than becoming ID 0.
                long correctionTypeId = rs.getLong(index++);
                if (rs.wasNull()) {
                    invoicelinedetail.setCorrectionType(null);
                } else {
                    invoicelinedetail.setCorrectionType(new InvoiceCorrectionType(correctionTypeId));
                }
                // Column 21, the last in the select list.
                invoicelinedetail.setRentPeriodPriceType(rs.getInt(index++));

                al.add(invoicelinedetail);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, InvoiceLineDetail po) throws Exception {
        ResultSet rs = null;
        try {
            int index = 1;
            InvoiceLineDetail rb = (InvoiceLineDetail) po;
            stmt.setLong(index, rb.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is the ID already known from the object, so reading starts at column 2.
                index = 2;
                long invoiceHeaderId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setInvoiceHeader(null);
                } else {
                	rb.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
                }

                long invoiceLineId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setInvoiceLine(null);
                } else {
                	rb.setInvoiceLine(new InvoiceLineProduct(invoiceLineId));
                }

                long distributionPointId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setDistributionPoint(null);
                } else {
                    rb.setDistributionPoint(new DistributionPoint(distributionPointId));
                }

                long productId = rs.getLong(index++);
                if (rs.wasNull()) {
                	rb.setProduct(null);
                } else {
                	rb.setProduct(new Product(productId));
                }

                long sizeDefinitionId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setSizedefinition(null);
                } else {
                    rb.setSizedefinition(new SizeDefinition(sizeDefinitionId));
                }
                
                long finishingMethodId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setFinishingMethod(null);
                } else {
                    rb.setFinishingMethod(new FinishingMethod(finishingMethodId));
                }

                long deliverySchemeId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setDeliveryScheme(null);
                } else {
                    rb.setDeliveryScheme(new DeliveryScheme(deliverySchemeId));
                }
                
                long costCenterId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setCostCenter(null);
                } else {
                    rb.setCostCenter(new CostCenter(costCenterId));
                }
                rb.setInvPeriodPrice(rs.getDouble(index++));
                rb.setInvPeriodDiscount(rs.getDouble(index++));
                rb.setInvQty(rs.getDouble(index++));
                rb.setInvCalcPrice(rs.getDouble(index++));
                rb.setInvCalcAmount(rs.getDouble(index++));
                rb.setStartdate(rs.getDate(index++));
                rb.setEnddate(rs.getDate(index++));
                rb.setDetailLineType(rs.getInt(index++));
                rb.setSystemUserID(rs.getLong(index++));
                rb.setTimestamp(rs.getTimestamp(index++));
                
                long correctionTypeId = rs.getLong(index++);
                if (rs.wasNull()) {
                    rb.setCorrectionType(null);
                } else {
                    rb.setCorrectionType(new InvoiceCorrectionType(correctionTypeId));
                }
                rb.setRentPeriodPriceType(rs.getInt(index++));

            } else {
                // No row for the ID raises an SQLException whose vendor code is
                // ExceptionHandlerServer.NO_DATA_FOUND, the same code store raises when an update
                // changes nothing.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND );
            }
            
        } finally {
            // A failure while closing the result set is only logged, so it cannot replace the
            // result or an exception already thrown; the statement is left to its caller to close.
            try {
                DbUtils.close(rs);
            } catch (Exception ex) {
            	ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            }
        }
    }

    @Override
    public void loadDetails(InvoiceLineDetail po) throws ServerArchipelException {
    }


    /**
     * Binds every column for both insert and update, for a statement prepared from the matching
     * SQL. On create, parameter 1 is a new ID and values fill 2 to 21; on store, values fill 1 to
     * 20 and the ID goes to 21 for the WHERE clause. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        InvoiceLineDetail invoicelinedetail = (InvoiceLineDetail) po;

        if (createOperation) {
            try {
                // The new ID comes from getTableNextID for this table name and is set on the
                // object before binding, so the caller's object holds its ID once the insert runs.
                id = getTableNextID(Transaction.getConnection(), "INVOICELINEDETAIL");
            } catch (Exception ex) {
                // Any failure to get the next ID is rethrown as an SQLException with the localized
                // message, so no insert is attempted.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            invoicelinedetail.setID(id);
            stmt.setLong(1, invoicelinedetail.getID());
            // Moves the counter past the ID parameter; on store it stays at 1, because the
            // update's first placeholder is INVOICEHEADER_ID.
            index++;
        }

        if (invoicelinedetail.getInvoiceHeader() == null) {
            // A missing reference is written as SQL NULL typed NUMERIC, matching loadInfo, which
            // turns NULL back into a null reference.
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getInvoiceHeader().getID());
        }
        index++;

        if (invoicelinedetail.getInvoiceLine() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getInvoiceLine().getID());
        }
        index++;

        if (invoicelinedetail.getDistributionPoint() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getDistributionPoint().getID());
        }
        index++;

        if (invoicelinedetail.getProduct() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getProduct().getID());
        }
        index++;

        if (invoicelinedetail.getSizedefinition() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getSizedefinition().getID());
        }
        index++;
        
        if (invoicelinedetail.getFinishingMethod() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getFinishingMethod().getID());
        }
        index++;

        if (invoicelinedetail.getDeliveryScheme() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getDeliveryScheme().getID());
        }
        index++;
        
        if (invoicelinedetail.getCostCenter() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getCostCenter().getID());
        }
        index++;
        stmt.setDouble(index++, invoicelinedetail.getInvPeriodPrice());
        stmt.setDouble(index++, invoicelinedetail.getInvPeriodDiscount());
        stmt.setDouble(index++, invoicelinedetail.getInvQty());
        stmt.setDouble(index++, invoicelinedetail.getInvCalcPrice());
        stmt.setDouble(index++, invoicelinedetail.getInvCalcAmount());
        stmt.setDate(index++, invoicelinedetail.getStartdate());
        stmt.setDate(index++, invoicelinedetail.getEnddate());
        stmt.setInt(index++, invoicelinedetail.getDetailLineType());
        // The user column takes the sysUserID argument and the timestamp takes the current server
        // time, whatever the object holds; the object's own timestamp is not changed here.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        
        if (invoicelinedetail.getCorrectionType() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, invoicelinedetail.getCorrectionType().getID());
        }
        index++;

        stmt.setInt(index++, invoicelinedetail.getRentPeriodPriceType());
        if (!createOperation) {
            // On store, the object's ID fills the last placeholder, the WHERE
            // INVOICELINEDETAIL_ID, at position 21.
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that changes no rows raises NO_DATA_FOUND; on insert the row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        } else {
            return id;
        }
    }

    @Override
    public long create(PreparedStatement stmt, InvoiceLineDetail po, long sysUserID) throws Exception {
        // Insert mode: assigns a new ID to the object and returns it.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, InvoiceLineDetail po, long sysUserID) throws Exception {
        // Update mode: the object must already have an ID that exists in the table, or
        // NO_DATA_FOUND is raised.
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        // The trailing "where 0=0" lets getCollection append criteria with a leading AND.
        return "select INVOICELINEDETAIL_ID, INVOICEHEADER_ID, INVOICELINE_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, DELIVERYSCHEME_ID, COSTCENTER_LINK_ID, INVPERIODPRICE, INVPERIODDISCOUNT, INVQTY, INVCALCPRICE, INVCALCAMOUNT, STARTDATE, ENDDATE, DETAILLINETYPE, SYSTEMUSER_ID, TIMESTAMP, CORRECTIONTYPE_ID, RENTPERIODPRICETYPE from INVOICELINEDETAIL where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        // Same column list and order as the select-all string, so getCollection and loadInfo can
        // share one reading order; the ID is the only placeholder.
        return "select INVOICELINEDETAIL_ID, INVOICEHEADER_ID, INVOICELINE_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, DELIVERYSCHEME_ID, COSTCENTER_LINK_ID, INVPERIODPRICE, INVPERIODDISCOUNT, INVQTY, INVCALCPRICE, INVCALCAMOUNT, STARTDATE, ENDDATE, DETAILLINETYPE, SYSTEMUSER_ID, TIMESTAMP, CORRECTIONTYPE_ID, RENTPERIODPRICETYPE from INVOICELINEDETAIL where INVOICELINEDETAIL_ID = ?";
    }

    private static String getSQLInsert() {
        // getParams(21) supplies the value list, and 21 matches the columns listed here, with the
        // ID first.
        return "insert into INVOICELINEDETAIL "
        		+ "(INVOICELINEDETAIL_ID, INVOICEHEADER_ID, INVOICELINE_ID, DISTRIBUTIONPOINT_LINK_ID, "
        		+ "PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, DELIVERYSCHEME_ID, "
        		+ "COSTCENTER_LINK_ID, INVPERIODPRICE, INVPERIODDISCOUNT, INVQTY, INVCALCPRICE, "
        		+ "INVCALCAMOUNT, STARTDATE, ENDDATE, DETAILLINETYPE, SYSTEMUSER_ID, TIMESTAMP, "
        		+ "CORRECTIONTYPE_ID, RENTPERIODPRICETYPE ) values ( " 
        		+ getParams(21) + " )";
    }

    private static String getSQLUpdate() {
        // Twenty SET placeholders plus the ID in the WHERE clause make 21 parameters, with the ID
        // last, which is why createOrStore binds the ID at the end on store.
        return "update INVOICELINEDETAIL "
        		+ "set INVOICEHEADER_ID = ?, INVOICELINE_ID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, "
        		+ "PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, "
        		+ "DELIVERYSCHEME_ID = ?, COSTCENTER_LINK_ID = ?, INVPERIODPRICE = ?, INVPERIODDISCOUNT = ?, "
        		+ "INVQTY = ?, INVCALCPRICE = ?, INVCALCAMOUNT = ?, STARTDATE = ?, ENDDATE = ?, "
        		+ "DETAILLINETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, CORRECTIONTYPE_ID = ?, "
        		+ "RENTPERIODPRICETYPE = ? "
        		+ " where INVOICELINEDETAIL_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from INVOICELINEDETAIL where INVOICELINEDETAIL_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // FOR UPDATE locks the row until the transaction ends while its last user and timestamp
        // are read.
        return "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINEDETAIL where INVOICELINEDETAIL_ID = ? for update ";
    }
    
	@Override
	public ArrayList getInvLineDetailForCreateInvLine() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList dummyInvoiceLineProduct = null;
        try {
            String sqlStatement = "SELECT"
            		+ " SUM(ILD.INVQTY) QTY, SUM(ILD.INVCALCAMOUNT) AMOUNT, ILD.INVOICEHEADER_ID,"
            		+ " ILD.INVPERIODDISCOUNT, MAX(ILD.INVCALCPRICE) INVCALCPRICE, ILD.STARTDATE, ILD.ENDDATE, ILD.INVPERIODPRICE"
            		+ " FROM INVOICELINEDETAIL ILD"
            		+ " GROUP BY ILD.DETAILLINETYPE, ILD.INVOICEHEADER_ID, ILD.PRODUCT_LINK_ID, ILD.SIZEDEFINITION_LINK_ID,"
            		+ " ILD.FINISHINGMETHOD_ID, ILD.STARTDATE, ILD.ENDDATE, ILD.INVPERIODPRICE, ILD.INVPERIODDISCOUNT";
            stmt = con.prepareStatement(sqlStatement);
             rs = stmt.executeQuery();
            final int fetchSize = rs.getFetchSize();
            
            dummyInvoiceLineProduct = new ArrayList(fetchSize);
            while (rs.next()) {
            	int index = 1;
            	// The product is built without an ID, so each entry describes a line still to be
            	// created rather than an existing one.
            	InvoiceLineProduct ilp = new InvoiceLineProduct();
            	ilp.setBilledQty(rs.getDouble(index++));
            	ilp.setAmount(rs.getDouble(index++));
            	
            	long invoiceHeaderId = rs.getLong(index++);
                if (rs.wasNull()) {
                	ilp.setInvoiceHeader(null);
                } else {
                	ilp.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
                }
                // INVPERIODDISCOUNT is a grouping key, so each group has a single value for it,
                // and it becomes the discount percentage.
                ilp.setDiscountPercentage(rs.getDouble(index++));
                // The price is the highest INVCALCPRICE in the group; for calculated prices 10 and
                // 12 the line gets 12.
                ilp.setPrice(rs.getDouble(index++));
                ilp.setStartdate(rs.getDate(index++));
                ilp.setEnddate(rs.getDate(index++));
                // INVPERIODPRICE, also a grouping key, becomes the base price, separate from the
                // calculated price above.
                ilp.setBasePrice(rs.getDouble(index++));//basePrice
                
                
                dummyInvoiceLineProduct.add(ilp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dummyInvoiceLineProduct;
	}

	/**
	 * Writes the ID of the given object into INVOICELINE_ID of every row matching its header,
	 * distribution point, product, size, finishing method, period price, discount, dates and line
	 * type. Any number of rows may match, including none, and the count is not checked. The
	 * header, distribution point, product, size and finishing method references must all be
	 * non-null, since their IDs are read directly.
	 */
	public void setInvoiceLineID(PersistentObject po) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

        // Every key is compared with "=", and in SQL a comparison with NULL is never true, so rows
        // with a NULL in any key column are never updated.
        String sqlStatement = "update INVOICELINEDETAIL set INVOICELINE_ID = ?, "
        		+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? "
        		+ " where INVOICEHEADER_ID = ? AND DISTRIBUTIONPOINT_LINK_ID = ? AND PRODUCT_LINK_ID = ? AND "
        		+ "SIZEDEFINITION_LINK_ID = ? AND FINISHINGMETHOD_ID = ? AND INVPERIODPRICE = ? AND INVPERIODDISCOUNT = ? AND "
        		+ "STARTDATE = ? AND ENDDATE = ? AND DETAILLINETYPE = ? ";
        try {
        	stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            InvoiceLineDetail invoicelinedetail = (InvoiceLineDetail) po;

            stmt.setLong(index++, invoicelinedetail.getID());
            // The user ID comes from the current session's user profile rather than from a
            // parameter, unlike createOrStore.
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            // The timestamp is set to the current server time, as on insert and update.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, invoicelinedetail.getInvoiceHeader().getID());
            stmt.setLong(index++, invoicelinedetail.getDistributionPoint().getID());
            stmt.setLong(index++, invoicelinedetail.getProduct().getID());
            stmt.setLong(index++, invoicelinedetail.getSizedefinition().getID());
            stmt.setLong(index++, invoicelinedetail.getFinishingMethod().getID());
            stmt.setDouble(index++, invoicelinedetail.getInvPeriodPrice());
            stmt.setDouble(index++, invoicelinedetail.getInvPeriodDiscount());
            stmt.setDate(index++, invoicelinedetail.getStartdate());
            stmt.setDate(index++, invoicelinedetail.getEnddate());
            stmt.setInt(index++, invoicelinedetail.getDetailLineType());
            
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
        	DbUtils.close(stmt);
        }
		
	}
	/**
	 * Only the property name "invoiceLine_id" is mapped, to INVOICELINE_ID; any other name throws
	 * IllegalArgumentException, and a null name fails on the equals call.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
	if (property.equals("invoiceLine_id")) {
		return "INVOICELINE_ID";
	}
	throw new IllegalArgumentException("Wrong property : " + property);
}
}
