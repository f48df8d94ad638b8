/*
 * Reads and writes rows of the GENERALSPECSIZECHARGEPRICE table as a Spring repository built on
 * PDPOChild; each row is a price keyed by general price list, product, size definition and start
 * date. The constructor hands the insert, update and delete SQL to the base class. create and
 * store only bind values into a statement the caller has already prepared, so their bind order
 * must match those SQL strings. Rows for one price list are read either as full business objects
 * or, when the criteria carry a memoryCheck condition, as lighter DTO-backed objects, and both
 * readers flag the price in force today. The loading methods pass errors to ExceptionHandlerServer
 * and close result sets in finally blocks.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOGenericPriceList;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDGeneralSpecSizeChargePrice extends PDPOChild<GeneralSpecSizeChargePrice> implements IPDGeneralSpecSizeChargePrice {

    private IPDProduct pdProduct;
    private IPDSizeDefinition pdSizeDefinition;

    public PDGeneralSpecSizeChargePrice() {
        // The SQL builders are static so they can be evaluated inside the super(...) call, where
        // Java allows no instance method calls.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

       /**
        * Builds the list query for one price list, returning 13 columns from the row ID to the
        * active-price flag, and both loaders read them by idx in exactly this order. Callers bind
        * the current language ID to the first two placeholders and the price list ID to the third,
        * so each description sub-select must add exactly one placeholder and stay ahead of the
        * trailing one.
        */
       private String getSQLInfoCollection ()
        {
            return 
                "SELECT A.GENERALSPECSIZECHARGEPRICE_ID, A.GENERALPRICELIST_ID,  A.PRODUCT_ID, PRODUCT.CODE, " 
                +  PDPOChild.getCFsDescriptionSubSelect ("PRODUCT.PRODUCT_ID", "PRODUCT")
                + ",  A.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, "
                + PDPOChild.getCFsDescriptionSubSelect ("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION")
                + ", A.STARTDATE, A.PRICE, A.SYSTEMUSER_ID, A.TIMESTAMP, \n"
                + "CASE A.STARTDATE \n"
                + "\tWHEN  (SELECT MAX(GSSCP.STARTDATE)\n"
                + "\t      FROM GENERALSPECSIZECHARGEPRICE GSSCP\n"
                + "\t      WHERE GSSCP.STARTDATE <= SYSDATE\n"
                + "\t      AND GSSCP.PRODUCT_ID = PRODUCT.PRODUCT_ID\n"
                + "\t      AND GSSCP.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\n"
                + "\t      AND GSSCP.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID\n"
                + "\t      ) \n"
                + "\tTHEN 1\n"
                + "\tELSE 0\n"
                + "END FROM GENERALSPECSIZECHARGEPRICE A ,PRODUCT, SIZEDEFINITION WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID "
                + "AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID "
                + "AND A.GENERALPRICELIST_ID = ? ";
        }

        /**
         * Load all GeneralSpecSizeChargePrice by general price list ID with the list of criteria
         */
        public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
            // memoryCheck acts as a switch, not a filter. It is removed before delegating so
            // getSQLWhere never turns it into SQL, which also changes the caller's
            // SelectionCriteria object.
            if (sc != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField ("memoryCheck");
                if (co != null) {
                    sc.removeCondition (co);
                    return getInfoCollectionMemoryImprove(generalPriceListID, sc);
                }
            }            
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            ArrayList al = null;
            
            getSession().getCurrentLanguage().getID();
            
            try {

                String sqlStatement = getSQLInfoCollection();
                
                // A null result means no extra conditions; otherwise the criteria values are bound
                // from position 4, after the two language IDs and the price list ID.
                String sqlWhere = getSQLWhere(sc);
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
                // Sorting by product code, size code and then newest start date first keeps each
                // product and size history together, with its latest price on top.
                sqlStatement += "ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE, A.STARTDATE DESC";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, getSession().getCurrentLanguage().getID());
                stmt.setLong(2, getSession().getCurrentLanguage().getID());
                stmt.setLong(3, generalPriceListID);               
                if (sqlWhere != null) {
                    doBindVariables(4, stmt, sc);
                }
                rs = stmt.executeQuery();
                // The fetch size only sets the starting capacity; the list grows as rows are
                // added.
                al = new ArrayList(rs.getFetchSize());
                while (rs.next()) {

                    // idx walks the columns in the order of getSQLInfoCollection. Adding or moving
                    // a selected column needs the same change here and in
                    // getInfoCollectionMemoryImprove.
                    int idx = 1;
                    GeneralSpecSizeChargePrice gwp = new GeneralSpecSizeChargePrice(rs.getLong(idx++));

                    gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));

                    Product product = new Product(rs.getLong(idx++));
                    product.setCode(rs.getString(idx++));
                    // Only the description in the session language is selected, so each product
                    // and size gets a one-element description list built here.
                    DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                    ArrayList descr = new ArrayList();
                    descr.add(dob);
                    product.setAllDescriptions(descr);
                    gwp.setProduct(product);

                    SizeDefinition size = new SizeDefinition(rs.getLong(idx++));
                    size.setCode(rs.getString(idx++));
                    dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                    descr = new ArrayList();
                    descr.add(dob);
                    size.setAllDescriptions(descr);
                    gwp.setSizeDefinition(size);

                    gwp.setStartDate(rs.getDate(idx++));
                    gwp.setPrice(rs.getDouble(idx++));
                    gwp.setSystemUserID(rs.getLong(idx++));
                    gwp.setTimestamp(rs.getTimestamp(idx++));
                    // The CASE column arrives as 1 or 0, and 1 marks the price currently in force.
                    gwp.setLastActiveDefinedPrice (rs.getInt(idx++) == 1);
                    al.add(gwp);
                }
            } catch (SQLException e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }

            return al;
        }
        
        /**
         * Runs the same query with the same bind order as getInfoCollection, but fills each price
         * with DTOGenericPriceList and DTOCodeDesc values instead of GeneralPriceList, Product and
         * SizeDefinition objects, and passes false to the price constructor. It is reached through
         * a memoryCheck condition, which the caller has already removed from sc.
         */
        protected ArrayList getInfoCollectionMemoryImprove(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {

            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            ArrayList al = null;

            try {

                String sqlStatement = getSQLInfoCollection();

                String sqlWhere = getSQLWhere(sc);
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
                sqlStatement += "ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE, A.STARTDATE DESC";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, getSession().getCurrentLanguage().getID());
                stmt.setLong(2, getSession().getCurrentLanguage().getID());
                stmt.setLong(3, generalPriceListID);
                if (sqlWhere != null) {
                    doBindVariables(4, stmt, sc);
                }
                rs = stmt.executeQuery();
                al = new ArrayList();
                while (rs.next()) {

                    int idx = 1;
                    GeneralSpecSizeChargePrice gwp = new GeneralSpecSizeChargePrice(rs.getLong(idx++), false);

                    gwp.setDTOGeneralPriceList(new DTOGenericPriceList(rs.getLong(idx++)));

                    // Java evaluates constructor arguments left to right, so idx reads ID, code
                    // and then description in column order, including inside the nested
                    // DescriptionObject.
                    gwp.setProduct(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++), new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));

                    gwp.setSizeDefinition(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++), new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));

                    gwp.setStartDate(rs.getDate(idx++));
                    gwp.setPrice(rs.getDouble(idx++));
                    gwp.setSystemUserID(rs.getLong(idx++));
                    gwp.setTimestamp(rs.getTimestamp(idx++));
                    gwp.setLastActiveDefinedPrice (rs.getInt(idx++) == 1);
                    if (! al.add(gwp)) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any Exception is caught here, not just SQLException, so runtime failures while
                // mapping rows also reach the handler.
                ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }

            return al;
        }

    
    @Override
    public ArrayList loadAll(long customerID) throws ServerArchipelException {
        return loadAll(customerID, null);
    }

    @Override
    public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException {
        return getInfoCollection(customerID, sc);
    }

    @Override
    public void load(GeneralSpecSizeChargePrice generalSpecSizeChargePrice) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

                String sqlStatement = " select GSSCP.GENERALSPECSIZECHARGEPRICE_ID, " +
								 "\t\t\t\t GSSCP.GENERALPRICELIST_ID, " +
								 "\t\t\t\t GSSCP.PRODUCT_ID, " +
								 "\t\t\t\t P.CODE, " + getCFsDescriptionSubSelect ("GSSCP.PRODUCT_ID", "PRODUCT") + ", " +
								 "\t\t\t\t GSSCP.SIZEDEFINITION_ID, " +
								 "\t\t\t\t GSSCP.STARTDATE, " +
								 "\t\t\t\t GSSCP.PRICE, " +
								 "\t\t\t\t GSSCP.SYSTEMUSER_ID, " +
								 "\t\t\t\t GSSCP.TIMESTAMP  " +
                                 "\tfrom GENERALSPECSIZECHARGEPRICE GSSCP  " +
                                 "\tjoin PRODUCT P on P.PRODUCT_ID = GSSCP.PRODUCT_ID  " +
                                 " where GSSCP.GENERALSPECSIZECHARGEPRICE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, generalSpecSizeChargePrice.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {

                // Column 1 is the row ID the object already holds, so reading starts at column 2.
                index = 2;

                generalSpecSizeChargePrice.setGeneralPriceList (new GeneralPriceList(rs.getLong(index++)));
                generalSpecSizeChargePrice.setProduct (new Product(rs.getLong(index++)));
                generalSpecSizeChargePrice.getProduct().setCode(rs.getString(index++));
                generalSpecSizeChargePrice.getProduct().addDescription (new DescriptionObject ('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                generalSpecSizeChargePrice.setSizeDefinition (new SizeDefinition(rs.getLong(index++)));
                generalSpecSizeChargePrice.setStartDate (rs.getDate(index++));
                generalSpecSizeChargePrice.setPrice (rs.getDouble(index++));
                generalSpecSizeChargePrice.setSystemUserID (rs.getLong(index++));
                generalSpecSizeChargePrice.setTimestamp (rs.getTimestamp(index++));

            } else {
                // A missing row is signalled with the NO_DATA_FOUND code. The catch just below
                // passes it to ExceptionHandlerServer like any other failure.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Binds one price into a statement the caller prepared and executes it, for insert when
     * createOperation is true and update otherwise. On insert, a new ID from getTableNextID is set
     * on the object and bound first, followed by price list, product, size, start date, price,
     * user and timestamp, eight values in all. On update the same seven values come first and the
     * row ID is bound eighth. Returns the new ID on insert and 0 on update.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, GeneralSpecSizeChargePrice generalSpecSizeChargePrice, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
        	try {
        		id = getTableNextID ("GENERALSPECSIZECHARGEPRICE"); 
        	}
          	catch (Exception ex) {
          		// A failure to get the next ID becomes an SQLException carrying a resource-bundle
          		// message; the original exception is not attached.
          		throw new SQLException (getResourceBundle().getString("msgFail_to_get_nextID"));
          	}
            generalSpecSizeChargePrice.setID(id);
            stmt.setLong(index++, generalSpecSizeChargePrice.getID());
        }
        stmt.setLong(index++, parentID);
        stmt.setLong(index++, generalSpecSizeChargePrice.getProduct ().getID());
        stmt.setLong(index++, generalSpecSizeChargePrice.getSizeDefinition ().getID());
        stmt.setDate(index++,generalSpecSizeChargePrice.getStartDate ());
        stmt.setDouble(index++, generalSpecSizeChargePrice.getPrice ());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the current time, not the value held on the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, generalSpecSizeChargePrice.getID());
        }
        int rows = stmt.executeUpdate();
        // Only updates are checked: zero affected rows means no row has this ID, which is reported
        // as NO_DATA_FOUND.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, GeneralSpecSizeChargePrice generalspecsizechargeprice, long sysUserID) throws SQLException {
        // Passing true makes createOrStore generate the ID, bind it first and return it.
        return createOrStore (stmt, parentID, generalspecsizechargeprice, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, GeneralSpecSizeChargePrice generalspecsizechargeprice, long sysUserID) throws SQLException {
        // Passing false binds the row ID last, as the WHERE value of the update.
        createOrStore (stmt, parentID, generalspecsizechargeprice, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        // The parent of a price row is its general price list.
        GeneralSpecSizeChargePrice generalSpecSizeChargePrice = (GeneralSpecSizeChargePrice) po;
        return generalSpecSizeChargePrice.getGeneralPriceList().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        // The error text is the object's own toString.
        GeneralSpecSizeChargePrice generalSpecSizeChargePrice = (GeneralSpecSizeChargePrice) po;
        return generalSpecSizeChargePrice.toString();
    }

    /**
     * Plain column select for one price list, without descriptions or the active flag; its only
     * placeholder is the price list ID.
     */
    private static String getSQLSelectAll() {
        return    " select GENERALSPECSIZECHARGEPRICE_ID, "
				+ "GENERALPRICELIST_ID, "
				+ "PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, " 
                + "STARTDATE, "
                + "PRICE, "
                                + "SYSTEMUSER_ID, "
                                + "TIMESTAMP "
                + " from GENERALSPECSIZECHARGEPRICE "
                + " where GENERALPRICELIST_ID = ? ";
    }

    /**
     * The columns are listed in the order createOrStore binds them on insert, with the row ID
     * first; getParams(8) supplies the values for the eight columns.
     */
    private static String getSQLInsert() {
        return  " insert into GENERALSPECSIZECHARGEPRICE "
						+ " (GENERALSPECSIZECHARGEPRICE_ID, "
						+ "GENERALPRICELIST_ID, "
						+ "PRODUCT_ID, "
						+ "SIZEDEFINITION_ID, "
                        + "STARTDATE, "
                        + "PRICE, "
                        + "SYSTEMUSER_ID, "
                        + "TIMESTAMP "
                        + ") "
                        + " values ( "
                        + getParams (8)
                        + " )";
    }

    /**
     * Seven SET values followed by the row ID in the WHERE clause, matching the update branch of
     * createOrStore.
     */
    private static String getSQLUpdate() {
        return   " update GENERALSPECSIZECHARGEPRICE "
                	+ " set  GENERALPRICELIST_ID = ?, "
					+ "PRODUCT_ID = ?, "
					+ "SIZEDEFINITION_ID = ?, "
                	+ "STARTDATE = ?, "
                	+ "PRICE = ?, "
                	+ "SYSTEMUSER_ID = ?, "
                	+ "TIMESTAMP = ? "
                	+ " where GENERALSPECSIZECHARGEPRICE_ID = ? ";
    }

    private static String getSQLDelete() {
        // The only placeholder is the row ID.
        return " delete from GENERALSPECSIZECHARGEPRICE where GENERALSPECSIZECHARGEPRICE_ID = ? ";
    }

}
