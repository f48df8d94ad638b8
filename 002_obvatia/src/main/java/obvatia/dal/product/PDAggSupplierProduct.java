/*
 * Reads and writes supplier product rows, their joined supplier and supplier model, and the
 * ordering terms, price terms and sizes hung under them, all on the connection that
 * Transaction.getConnection returns. The constructor fills the inherited SQL strings, whose column
 * order loadInfo reads and createOrStore binds. The list queries first pull their special
 * conditions out of the SelectionCriteria with getValueForConditionField, which removes them, so
 * that getSQLWhere and getNoConditions see only the generic conditions left. Errors in the query
 * methods go to ExceptionHandlerServer.handle, and each statement and result set is closed in a
 * finally block.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for AggSupplierProduct; the typed PersistenceDelegate base lets the overrides
 * below take and return AggSupplierProduct without casts, except in createOrStore.
 */
@Repository
public class PDAggSupplierProduct extends PersistenceDelegate<AggSupplierProduct>
		implements IPDAggSupplierProduct {

	/**
	 * Asked, once per result row of the six-argument getAllAggSupplierProductsForProductSize,
	 * whether volume prices exist; it must be non-null before that method runs.
	 */
	private IPDAggSupplierPriceTerms pdAggSupplierPricingTerms;	
	
	/**
	 * Each SQL string is built once here, and every one of them keys on AGGSUPPLIERPRODUCT_ID.
	 */
	public PDAggSupplierProduct() {
		// The 16 names here set the order that LOAD returns and CREATE expects, so loadInfo and
		// the create branch of createOrStore must follow it; the trailing space lets LOAD append
		// FROM directly.
		TABLE_FIELDS = 
			"AGGSUPPLIERPRODUCT_ID, " +
			"SUPPLIER_ID, " +
			"CODE, " +
			"DESCRIPTION, " +
			"REMARK, " +
			"DATEACTIVE, " +
			"DATEINACTIVE, " +
			"ORDERTERMSLEVEL, " +
			"PRICETERMSLEVEL, " +
			"SUPPLIERMODEL_ID, " +
			"SIZETYPE_ID, " +
			"PREWASH, " +
			"CODEUNIQUELY, " +
			"ALLOWSUPPLIERMODIFICATIONS, " +
			"SYSTEMUSER_ID, " +
			"TIMESTAMP ";

		// getParams(16) matches the 16 fields, which createOrStore fills on create as the new id
		// plus 15 values.
		CREATE	= "INSERT INTO AGGSUPPLIERPRODUCT " +
				"("+ TABLE_FIELDS +") "+
				"VALUES ("+ getParams(16)+")";

		LOAD	= "SELECT " + TABLE_FIELDS +
				"FROM AGGSUPPLIERPRODUCT " +
				"WHERE AGGSUPPLIERPRODUCT_ID = ? ";
						
		// The 15 SET columns follow the TABLE_FIELDS order without the id, which comes last in the
		// WHERE, so createOrStore binds the id after the timestamp when storing.
		STORE	= "UPDATE AGGSUPPLIERPRODUCT SET " +
				"SUPPLIER_ID = ?, " +
				"CODE = ?, " +
				"DESCRIPTION = ?, " +
				"REMARK = ?, " +
				"DATEACTIVE = ?, " +
				"DATEINACTIVE = ?, " +
				"ORDERTERMSLEVEL = ?," +
				"PRICETERMSLEVEL = ?, " +
				"SUPPLIERMODEL_ID = ?, " +
				"SIZETYPE_ID = ?, " +
				"PREWASH = ?, " +
				"CODEUNIQUELY = ?, " +
				"ALLOWSUPPLIERMODIFICATIONS = ?, " +
				"SYSTEMUSER_ID = ?, " +
				"TIMESTAMP = ? " +
				"WHERE AGGSUPPLIERPRODUCT_ID  = ? ";

		REMOVE = 	"DELETE FROM AGGSUPPLIERPRODUCT " +
					"WHERE AGGSUPPLIERPRODUCT_ID = ? ";

		// FOR UPDATE locks the row for the rest of the transaction while reading who last wrote it
		// and when; the pairs set below tie row columns 4 and 5 to the same two fields that
		// getDBColumnNameByIndex returns for indexes 4 and 5.
		LOCK_AND_GET_UPD_INFO = "SELECT SYSTEMUSER_ID, TIMESTAMP " +
								"FROM AGGSUPPLIERPRODUCT " +
								"WHERE AGGSUPPLIERPRODUCT_ID = ? " +
								"FOR UPDATE ";

		// adding info about the columns to be added by row number 
		additionalColumnsByRowNum = new Object[][] {
			{
				4, 
				"ASP.SYSTEMUSER_ID"
			},
			{
				5, 
				"ASP.TIMESTAMP"
			}
		};
	}

	/**
	 * Returns full rows joined to SUPPLIER, so each Supplier carries its number and name, with
	 * optional filtering on a laundry product and size through an EXISTS subquery.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) 
		throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AggSupplierProduct> al = null;
		
		try {
			
			// Read and removed before getSQLWhere, because getDBColumnByProperty maps these fields
			// to the PSAS alias, which this query's FROM lacks; a missing condition gives -1,
			// which fails the > 0 tests below.
			long laundryProductID = (Long)getValueForConditionField(sc, "LAUNDRYPRODUCT", Long.class);
			long laundryProductSizeID = (Long)getValueForConditionField(sc, "LAUNDRYPRODUCTSIZE", Long.class);
			
			String sqlStatement = 
					"SELECT ASP.AGGSUPPLIERPRODUCT_ID, \n" +
					"       ASP.SUPPLIER_ID, \n" +
					"       S.SUPPLIERNUMBER, \n" +
					"       S.NAME, \n" +
					"       ASP.CODE, \n" +
					"       ASP.DESCRIPTION, \n" +
					"       ASP.REMARK, \n" +
					"       ASP.DATEACTIVE, \n" +
					"       ASP.DATEINACTIVE, \n" +
					"       ASP.ORDERTERMSLEVEL, \n" +
					"       +ASP.PRICETERMSLEVEL, \n" +
					"       ASP.SUPPLIERMODEL_ID, \n" +
					"       ASP.SIZETYPE_ID, \n" +
					"       ASP.PREWASH, \n" +
					"       ASP.CODEUNIQUELY, \n" +
					"       ASP.ALLOWSUPPLIERMODIFICATIONS, \n" +
					"       ASP.SYSTEMUSER_ID, \n" +
					"       ASP.TIMESTAMP \n" +
					"  FROM AGGSUPPLIERPRODUCT ASP, SUPPLIER S \n" +
					" WHERE ASP.SUPPLIER_ID = S.SUPPLIER_ID"; 
					
			// Built from the conditions still left in sc; null means none remain, and no AND is
			// then added.
			String sqlWhere = getSQLWhere(sc);
			
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			// The size filter sits inside the product subquery, so a size without a product is
			// ignored; for example product 12 with no size adds a single placeholder, while
			// product 12 with size 3 adds two.
			if (laundryProductID > 0)
				sqlStatement = sqlStatement.concat(
					" AND EXISTS " +
					" (SELECT 1 " +
					" FROM AGGSUPPLIERPRODUCTSIZE AGGSPS, PRODSIZEAGGSUPPLPRODSIZE PS " +
					" WHERE AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID = PS.AGGSUPPLIERPRODUCTSIZE_ID " +
					" AND PS.PRODUCT_ID = ? " +
						((laundryProductSizeID > 0) ?
						"AND PS.SIZEDEFINITION_ID = ? " : "") +
					" AND AGGSPS.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID)"
				);
			
			// Placeholders are bound in text order: the generic conditions first, then product,
			// then size.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			
			// Moves past the generic placeholders so that the product id lands right after them,
			// and is also advanced when sqlWhere was null.
			index += sc.getNoConditions();

			if (laundryProductID > 0) {
				stmt.setLong(index++, laundryProductID);
				if (laundryProductSizeID > 0)
					stmt.setLong(index++, laundryProductSizeID);
			}

			rs = stmt.executeQuery();

			al = new ArrayList<AggSupplierProduct>();
			
			// Columns are read by position in SELECT order, with the supplier number and name at 3
			// and 4, so adding or moving a selected column means shifting every read after it.
			while (rs.next()) {
				
				long id = 0;
				index = 1;
				AggSupplierProduct supplierProduct = new AggSupplierProduct(rs.getLong(index++));
				supplierProduct.setSupplier(new Supplier(rs.getLong(index++)));
				supplierProduct.getSupplier().setSupplierNumber(rs.getInt(index++));
				supplierProduct.getSupplier().setName(rs.getString(index++));
				supplierProduct.setCode(rs.getString(index++));
				supplierProduct.setDescription(rs.getString(index++));
				supplierProduct.setRemark(rs.getString(index++));
				supplierProduct.setDateActive(rs.getDate(index++));
				supplierProduct.setDateInactive(rs.getDate(index++));
				supplierProduct.setOrderTermsLevel(rs.getInt(index++));
				supplierProduct.setPriceTermsLevel(rs.getInt(index++));
				// SUPPLIERMODEL_ID may be NULL; wasNull keeps the model null then, which
				// loadDetails and createOrStore both test for.
				id = rs.getLong(index++);
				if (!rs.wasNull()){
					supplierProduct.setSupplierModel(new SupplierModel(id));
				}
				supplierProduct.setSizeType(new SizeType(rs.getLong(index++)));
				supplierProduct.setPreWash(rs.getInt(index++));
				supplierProduct.setCodeUniquely(rs.getInt(index++));
				supplierProduct.setAllowSupplierModifications(rs.getInt(index++));
				supplierProduct.setSystemUserID(rs.getLong(index++));
				supplierProduct.setTimestamp(rs.getTimestamp(index++));
				
			    al.add(supplierProduct);
			}
		} catch (Exception e) {
			// Any exception, including a ClassCastException from an unexpected condition value
			// type, is handed to the shared handler; the finally block still closes the result set
			// and statement.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Builds only the FROM and WHERE part; prepareDynamicSql adds the selected columns and the
	 * row-number paging, and the binds below must follow the order in which the clauses are
	 * appended.
	 */
	@Override
	public ArrayList<AggSupplierProduct> dynamicGetCollection(SelectionCriteria sc)
		throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		AppServer.getCurrentSession().getCurrentLanguage().getID();
		
		try {

			// WHERE 1 = 1 lets each optional filter below begin with AND, whatever mix of filters
			// is present.
			String sqlStatement = " FROM AGGSUPPLIERPRODUCT ASP WHERE 1 = 1 ";

			// condition section
			long supplierID = (Long)getValueForConditionField(sc, "filterForSupplier", Long.class);
			// filterForSupplier wins; SUPPLIER is only read, and so only removed, when
			// filterForSupplier is absent, so with both given the SUPPLIER condition stays in sc
			// and reaches getSQLWhere as ASP.SUPPLIER_ID.
			if (supplierID == -1)
				supplierID = (Long)getValueForConditionField(sc, "SUPPLIER", Long.class);
			
			long supplierModelID = (Long)getValueForConditionField(sc, "SUPPLIERMODEL", Long.class);
			
			long aggSupplierProductID = (Long)getValueForConditionField(sc, "AGGSUPPLIERPRODUCT", Long.class);
			
			long laundryProductID = (Long)getValueForConditionField(sc, "LAUNDRYPRODUCT", Long.class);
			long laundryProductSizeID = (Long)getValueForConditionField(sc, "LAUNDRYPRODUCTSIZE", Long.class);
			
			// Removed here because getDBColumnByProperty maps onlyactive to an empty column; a
			// missing condition means false.
			boolean onlyActive = (Boolean)getValueForConditionField(sc, "onlyactive", Boolean.class);

			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			// Each ID filter is added only for a positive value, so the -1 default of a missing
			// condition adds nothing.
			if (supplierID > 0)
				sqlStatement = sqlStatement.concat(" AND ASP.SUPPLIER_ID = ? ");

			if (supplierModelID > 0)
				sqlStatement = sqlStatement.concat(" AND ASP.SUPPLIERMODEL_ID = ? ");

			if (aggSupplierProductID > 0)
				sqlStatement = sqlStatement.concat(" AND ASP.AGGSUPPLIERPRODUCT_ID = ? ");

			if (laundryProductID > 0)
				sqlStatement = sqlStatement.concat(
						" AND EXISTS " +
						" (SELECT 1 " +
						" FROM AGGSUPPLIERPRODUCTSIZE AGGSPS, PRODSIZEAGGSUPPLPRODSIZE PS " +
						" WHERE AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID = PS.AGGSUPPLIERPRODUCTSIZE_ID " +
						" AND PS.PRODUCT_ID = ? " +
							((laundryProductSizeID > 0) ?
							"AND PS.SIZEDEFINITION_ID = ? " : "") +
						" AND AGGSPS.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID)"
					);
			
			// A product counts as active when now lies between its active and inactive dates, both
			// ends included; the two placeholders take the same current time.
			if (onlyActive)
				sqlStatement = sqlStatement.concat(" AND ASP.DATEACTIVE <= ? AND ASP.DATEINACTIVE >= ?");
			
			int nrCols = 10;	// number of columns that can be returned
			// The flags are indexed like getDBColumnNameByIndex; only indexes 4 and 5 are tested
			// when rows are read.
			boolean[] columns = getVisibleColumns(sc, nrCols);
			getOrdereredColumns(sc, nrCols);

			getVisibleAdditionalColumns(sc);
			
			// Preparing the SQLstatement with the selection columns
			String fixedColumns = 	"ASP.AGGSUPPLIERPRODUCT_ID, " +
									"ASP.CODE, " +
									"ASP.DESCRIPTION, " +
									"ASP.DATEACTIVE, " +
									"ASP.DATEINACTIVE ";
			
			// The five fixed columns come first in the result, followed by the visible optional
			// ones, and AGGSUPPLIERPRODUCT_ID is named as the key column for the generated SQL.
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(
				sc, sqlStatement, fixedColumns, "ASP.AGGSUPPLIERPRODUCT_ID", this);
			stmt = con.prepareStatement(sqlToExecute);
			int index = 1;

			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			
			// Placeholder order: generic conditions, supplier, model, product id, product size,
			// then the two active-date times, and finally the row-number binds.
			index += sc.getNoConditions();
			
			if (supplierID > 0)
				stmt.setLong(index++, supplierID);
			
			if (supplierModelID > 0)
				stmt.setLong(index++, supplierModelID);
			
			if (aggSupplierProductID > 0)
				stmt.setLong(index++, aggSupplierProductID);
			
			// the size parameter only exists inside the product subquery
			if (laundryProductID > 0) {
				stmt.setLong(index++, laundryProductID);
				if (laundryProductSizeID > 0)
					stmt.setLong(index++, laundryProductSizeID);
			}

			if (onlyActive) {
				// Two separate Timestamp objects can differ by a few milliseconds, but both stand
				// for the moment of the call.
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			}

			// set variables for row_num selection
			doBindRowLoadVariables(stmt, sc);

			rs = stmt.executeQuery();

			al = new ArrayList();
			
			while (rs.next()) {

				long id = 0;
				index = 1;
				// Positions 1 to 5 hold the fixed columns; optional columns follow in index order,
				// so with both flags set SYSTEMUSER_ID is column 6 and TIMESTAMP column 7, and
				// with only flag 5 set TIMESTAMP is column 6.
				AggSupplierProduct supplierProduct = new AggSupplierProduct(rs.getLong(index++));
				supplierProduct.setCode(rs.getString(index++));
				supplierProduct.setDescription(rs.getString(index++));
				supplierProduct.setDateActive(rs.getDate(index++));
				supplierProduct.setDateInactive(rs.getDate(index++));
				if (columns[4])
					supplierProduct.setSystemUserID(rs.getLong(index++));
				if (columns[5])
					supplierProduct.setTimestamp(rs.getTimestamp(index++));
				
				// Two extra queries run for each row, one for the supplier and one for the model,
				// so 50 rows cost 100 further round trips; a product without a model gets a null
				// model.
				supplierProduct.setSupplier(getSupplierInfo(supplierProduct.getID()));
				supplierProduct.setSupplierModel(getSupplierModelInfo(supplierProduct.getID()));

				al.add(supplierProduct);

			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Maps a visible-column index to its SQL column: 0 to 3 repeat the fixed columns, 4 and 5 are
	 * the two extra ones, and any other index gives an empty string.
	 */
	@Override
	public String getDBColumnNameByIndex(int index) {
		String colName = "";

		switch (index) {
			case 0:
				colName = "ASP.CODE";
				break;
			case 1:
				colName = "ASP.DESCRIPTION";
				break;
			case 2:
				colName = "ASP.DATEACTIVE";
				break;
			case 3:
				colName = "ASP.DATEINACTIVE";
				break;
			case 4:
				colName = "ASP.SYSTEMUSER_ID";
				break;
			case 5:
				colName = "ASP.TIMESTAMP";
				break;
		}

		return colName;
	}

	/**
	 * Turns a SelectionCriteria field name into a qualified column for the generic WHERE; both
	 * filterFor names share a column with their plain names, and any other name raises
	 * IllegalArgumentException, so a new filter field must be added here or removed before
	 * getSQLWhere runs.
	 */
	@Override
	public String getDBColumnByProperty(String property) {

     	if (property.equals("PRODUCTCODE"))
			return "ASP.CODE";
        else if (property.equals("PRODUCTDESCRIPTION"))
			return "ASP.DESCRIPTION";
        else if (property.equals("PREWASH"))
			return "ASP.PREWASH";
        else if (property.equals("CODEUNIQUELY"))
			return "ASP.CODEUNIQUELY";
        else if (property.equals("DATEACTIVE"))
			return "ASP.DATEACTIVE";
        else if (property.equals("DATEINACTIVE"))
			return "ASP.DATEINACTIVE";
        else if (property.equals("SUPPLIERMODEL") || property.equals("filterForSupplierModel"))
			return "ASP.SUPPLIERMODEL_ID";
		else if (property.equals("SUPPLIER") || property.equals("filterForSupplier"))
			return "ASP.SUPPLIER_ID";
		else if (property.equals("AGGSUPPLIERPRODUCT"))
			return "ASP.AGGSUPPLIERPRODUCT_ID";
		else if (property.equals("LAUNDRYPRODUCT"))
			return "PSAS.PRODUCT_ID";
		else if (property.equals("LAUNDRYPRODUCTSIZE"))
			return "PSAS.SIZEDEFINITION_ID";
		else if (property.equals("onlyactive"))
			return "";  // since this condition will be handled in another way
     	else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * The statement comes in already prepared with LOAD; only the id is bound, and columns are
	 * read in the TABLE_FIELDS order, with the supplier reduced to its id.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, AggSupplierProduct obj)
			throws Exception {
		AggSupplierProduct supplierProduct = obj;
		ResultSet rs = null;

		int index = 1;

		try {

			// The object's own id is the key, and it is then set again from the row.
			stmt.setLong(1, supplierProduct.getID());

			rs = stmt.executeQuery();

			// A missing row ends as a SQLException carrying the NO_DATA_FOUND code instead of an
			// empty object; only the result set is closed here, as the statement belongs to the
			// caller.
			if (rs.next()) {
				supplierProduct.setID(rs.getLong(index++));
				supplierProduct.setSupplier(new Supplier(rs.getLong(index++)));
				supplierProduct.setCode(rs.getString(index++));
				supplierProduct.setDescription(rs.getString(index++));
				supplierProduct.setRemark(rs.getString(index++));
				supplierProduct.setDateActive(rs.getDate(index++));
				supplierProduct.setDateInactive(rs.getDate(index++));
				supplierProduct.setOrderTermsLevel(rs.getInt(index++));
				supplierProduct.setPriceTermsLevel(rs.getInt(index++));
				long id = rs.getLong(index++);
				if (!rs.wasNull())
					supplierProduct.setSupplierModel(new SupplierModel(id));
				supplierProduct.setSizeType(new SizeType(rs.getLong(index++)));
				supplierProduct.setPreWash(rs.getInt(index++));
				supplierProduct.setCodeUniquely(rs.getInt(index++));
				supplierProduct.setAllowSupplierModifications(rs.getInt(index++));
				supplierProduct.setSystemUserID(rs.getLong(index++));
				supplierProduct.setTimestamp(rs.getTimestamp(index++));
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			if (rs != null) rs.close();
		}
	}

	/**
	 * Fills in what loadInfo leaves as bare ids or leaves out: the supplier and its currency, the
	 * optional model, and the three child lists.
	 */
	@Override
	public void loadDetails(AggSupplierProduct obj)
		throws ServerArchipelException {
		AggSupplierProduct supplierProduct = obj;

		// load the Supplier
		Supplier supplier =  supplierProduct.getSupplier();
		// The supplier must be loaded first, because the currency loaded next is taken from the
		// loaded supplier.
		genericLoadInfo(supplier);

		// load the Currency
		genericLoadInfo(supplierProduct.getSupplier().getCurrency());

		// load the SupplierModel
		SupplierModel model = supplierProduct.getSupplierModel();
		// Skipped when the product has no model, that is when SUPPLIERMODEL_ID was NULL.
		if (model != null)
			genericLoadInfo(model);

		// load the AggSupplierOrderingTerms
		SelectionCriteria scOT = new SelectionCriteria();
		// Ordering and pricing terms are found by a criteria condition on the product, while the
		// sizes below are loaded by parent id.
		scOT.addCondition("AGGSUPPLIERPRODUCT", 1, Long.valueOf(supplierProduct.getID()), 9);
		supplierProduct.setAllSupplierOrderingTerms( genericGetAll(scOT, AggSupplierOrderingTerms.class) );

		// load the AggSupplierPricingTerms
		SelectionCriteria scPT = new SelectionCriteria();
		scPT.addCondition("AGGSUPPLIERPRODUCT", 1, Long.valueOf(supplierProduct.getID()), 9);
		supplierProduct.setAllSupplierPricingTerms( genericGetAll(scPT, AggSupplierPriceTerms.class) );

		// load the AggSupplierProduct Size
		ArrayList<AggSupplierProductSize> sizes = genericLoadAll(supplierProduct.getID(), AggSupplierProductSize.class);
		supplierProduct.setAllSupplierProductSizes(sizes);

	}

	/**
	 * Returns the id that createOrStore draws and also sets on the object.
	 */
	@Override
	public long create(PreparedStatement stmt, AggSupplierProduct po, long sysUserID)
		throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AggSupplierProduct po, long sysUserID)
		throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * One binder for both CREATE and STORE: on create the new id is bound first, on store it is
	 * bound last for the WHERE, and the 15 columns between them are bound the same way in both
	 * cases.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
		throws Exception {
		long id = 0;
		AggSupplierProduct supplierProduct = (AggSupplierProduct) po;
		int index = 1;

		if (createOperation) {
			// The id is drawn from the table's next-id source on the current transaction's
			// connection and stored on po, so that code running after the insert can use it.
			id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERPRODUCT");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		
		stmt.setLong(index++, supplierProduct.getSupplier().getID());
		stmt.setString(index++, supplierProduct.getCode());
		stmt.setString(index++, supplierProduct.getDescription());
		stmt.setString(index++, supplierProduct.getRemark());
		stmt.setDate(index++, supplierProduct.getDateActive());
		
		Date inactiveDate = supplierProduct.getDateInactive();
		// A null inactive date is saved as the ABS maximum date, so open-ended products pass the
		// DATEINACTIVE >= now and > today checks in the queries.
		stmt.setDate(index++, (inactiveDate != null ? inactiveDate : ABSUtil.getABSMaxDate()));
		
		stmt.setInt(index++, supplierProduct.getOrderTermsLevel());
		stmt.setInt(index++, supplierProduct.getPriceTermsLevel());
		
		// A missing model is written as a NUMERIC NULL, which the reads turn back into a null
		// model through wasNull.
		if (supplierProduct.getSupplierModel() != null)
			stmt.setLong(index++, supplierProduct.getSupplierModel().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
			
		// Size type and supplier are not null-checked, so both must be set before a write.
		stmt.setLong(index++, supplierProduct.getSizeType().getID());
		stmt.setInt(index++, supplierProduct.getPreWash());
		stmt.setInt(index++, supplierProduct.getCodeUniquely());
		stmt.setInt(index++, supplierProduct.getAllowSupplierModifications());
		stmt.setLong(index++, sysUserID);
		// The time written is the server clock at the moment of the write, alongside the user id
		// passed in.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation)
			stmt.setLong(index++, po.getID());
			
		int rows = stmt.executeUpdate();

		// A store that changes no row is reported as NO_DATA_FOUND; the row count of a create is
		// not checked, and a store returns 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}
	
	/**
	 * Writes the child lists after the product row is inserted: ordering and pricing terms are
	 * passed -1L as parent while the sizes get the product's id.
	 */
	@Override
    protected void actionsAfterCreatePO(AggSupplierProduct obj)
		throws ServerArchipelException {
    	
		AggSupplierProduct supplierProduct = obj;
		
		ArrayList<AggSupplierOrderingTerms> supplierOrderingTerms = supplierProduct.getAllSupplierOrderingTerms();
		genericStoreAll(-1L, supplierOrderingTerms);
		
		ArrayList<AggSupplierPriceTerms> supplierPricingTerms = supplierProduct.getAllSupplierPricingTerms();
		genericStoreAll(-1L, supplierPricingTerms);

		ArrayList<AggSupplierProductSize> supplierProductSizes = supplierProduct.getAllSupplierProductSizes();
		genericStoreAll(supplierProduct.getID(), supplierProductSizes);
    }
	
	/**
	 * After an update all three child lists are written with the product's own id as parent.
	 */
	@Override
    protected void actionsAfterStorePO(AggSupplierProduct obj)
    	throws ServerArchipelException {
    	
		AggSupplierProduct supplierProduct = obj;

		ArrayList<AggSupplierOrderingTerms> supplierOrderingTerms = supplierProduct.getAllSupplierOrderingTerms();
		genericStoreAll(supplierProduct.getID(), supplierOrderingTerms);

		ArrayList<AggSupplierPriceTerms> supplierPricingTerms = supplierProduct.getAllSupplierPricingTerms();
		genericStoreAll(supplierProduct.getID(), supplierPricingTerms);

		ArrayList<AggSupplierProductSize> supplierProductSizes = supplierProduct.getAllSupplierProductSizes();
		genericStoreAll(supplierProduct.getID(), supplierProductSizes);
    }

	/**
	 * COUNT always returns exactly one row, so rs.next() needs no check; the result is true when
	 * at least one product points at the model.
	 */
	@Override
	public boolean existSupplierProductsForSupplierModel(long supplierModel_id)
		throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {

			String sqlStatement = 
					"SELECT COUNT(ASP.AGGSUPPLIERPRODUCT_ID) " +
					"FROM AGGSUPPLIERPRODUCT ASP " +
					"WHERE ASP.SUPPLIERMODEL_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, supplierModel_id);
			rs = stmt.executeQuery();
			rs.next();
			result = (rs.getInt(1) > 0);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Leaves out the external-supplier filter by passing false and forwards the supplier id.
	 */
	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(
			long productID,
			long sizeDefinitionID,
			Date referenceDate,
			boolean checkDate,
			long supplierID)
		throws ServerArchipelException {
		
		return getAllAggSupplierProductsForProductSize(
			productID, sizeDefinitionID, referenceDate, checkDate, false, supplierID);
	}
	
	/**
	 * This overload passes forExternalSuppliers on but no supplier filter: it always calls
	 * with -1 as supplier.
	 */
	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(
			long productID,
			long sizeDefinitionID,
			Date referenceDate,
			boolean checkDate,
			boolean forExternalSuppliers)
		throws ServerArchipelException {
		
		return getAllAggSupplierProductsForProductSize(
			productID, sizeDefinitionID, referenceDate, checkDate, forExternalSuppliers, -1);
	}
	
	/**
	 * Returns all SupplierProductsizes for a supplierProduct or
	 * related to a supplierModel
	 * Also checks if for the right supplier product ordering terms and pricing exists.
	 * @param productID
	 * @param sizeDefinitionID
	 * @param referenceDate
	 * @param checkDate
	 * @param forExternalSuppliers
	 * @param supplierID
	 */
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(
			long productID,
			long sizeDefinitionID,
			Date referenceDate,
			boolean checkDate,
			boolean forExternalSuppliers,
			long supplierID)
		throws ServerArchipelException {

		// Each returned DTO stands for one product-size link for which ordering terms and
		// single-quantity price terms are in force at the chosen date.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOSupplierPerProductSizes> al = new ArrayList<DTOSupplierPerProductSizes>();
		// Date used for the terms lookups when checkDate is false; with checkDate true
		// referenceDate is used everywhere.
		Date currentDate = new Date(System.currentTimeMillis());

		try {

			// The size's ORDERTERMSLEVEL and PRICETERMSLEVEL decide where the terms are looked up:
			// level 1 on the product's supplier model, level 2 on the product, level 3 on the
			// size, each with the other two links empty and the latest STARTDATE not after the
			// date; only price rows with ORDERQUANTITY 1 count, and links with no matching terms
			// drop out of the inner join.
			String sqlStatement = 
						"SELECT PAGGSPS.PRODSIZEAGGSUPPLPRODSIZE_ID, \n" +
						"       AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID, \n" +
						"       AGGSP.AGGSUPPLIERPRODUCT_ID, \n" +
						"       SP.SUPPLIER_ID, \n" +
						"       AGGSOT.SUPPLIERORDERINGTERMS_ID, \n" +
						"       AGGSPT.SUPPLIERPRICETERMS_ID, \n" +
						"       SP.DATEINACTIVE, \n" +
						"       AGGSP.DATEINACTIVE \n" +
						"  FROM PRODSIZEAGGSUPPLPRODSIZE PAGGSPS, \n" +
						"       AGGSUPPLIERPRODUCTSIZE   AGGSPS, \n" +
						"       AGGSUPPLIERPRODUCT       AGGSP, \n" +
						"       SUPPLIER                 SP, \n" +
						"       AGGSUPPLIERORDERINGTERMS AGGSOT, \n" +
						"       AGGSUPPLIERPRICETERMS    AGGSPT \n" +
						" WHERE PAGGSPS.AGGSUPPLIERPRODUCTSIZE_ID = AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID \n" +
						"   AND AGGSPS.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID \n" +
						"   AND PAGGSPS.SIZEDEFINITION_ID = ? \n" +
						"   AND AGGSP.SUPPLIER_ID = SP.SUPPLIER_ID \n" +
						"   AND PAGGSPS.PRODUCT_ID = ? \n" +
					  ((forExternalSuppliers) ?
						"   AND SP.SUPPLIERTYPE = ? \n" : "") +
					  ((supplierID > 0) ?
						"   AND SP.SUPPLIER_ID = ? \n" : "") +
					  (checkDate ?
						"   AND SP.DATEACTIVE <= ? \n" +
						"   AND SP.DATEINACTIVE >= ? \n" +
						"   AND AGGSP.DATEACTIVE <= ? \n" +
						"   AND AGGSP.DATEINACTIVE >= ? \n" : "") +
						"   AND (AGGSOT.STARTDATE <= ? AND \n" +
						"       ((AGGSPS.ORDERTERMSLEVEL = 1 AND \n" +
						"       AGGSOT.SUPPLIERMODEL_ID = AGGSP.SUPPLIERMODEL_ID AND \n" +
						"       NVL(AGGSOT.AGGSUPPLIERPRODUCT_ID, 0) = 0 AND \n" +
						"       NVL(AGGSOT.AGGSUPPLIERPRODUCTSIZE_ID, 0) = 0 AND \n" +
						"       AGGSOT.STARTDATE = \n" +
						"       (SELECT MAX(AOT.STARTDATE) \n" +
						"             FROM AGGSUPPLIERORDERINGTERMS AOT \n" +
						"            WHERE AOT.SUPPLIERMODEL_ID = AGGSOT.SUPPLIERMODEL_ID AND AOT.STARTDATE <= ?)) OR \n" +
						"       (AGGSPS.ORDERTERMSLEVEL = 2 AND \n" +
						"       NVL(AGGSOT.SUPPLIERMODEL_ID, 0) = 0 AND \n" +
						"       AGGSOT.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID AND \n" +
						"       NVL(AGGSOT.AGGSUPPLIERPRODUCTSIZE_ID, 0) = 0 AND \n" +
						"       AGGSOT.STARTDATE = \n" +
						"       (SELECT MAX(AOT.STARTDATE) \n" +
						"             FROM AGGSUPPLIERORDERINGTERMS AOT \n" +
						"            WHERE AOT.AGGSUPPLIERPRODUCT_ID = AGGSOT.AGGSUPPLIERPRODUCT_ID AND AOT.STARTDATE <= ? )) OR \n" +
						"       (AGGSPS.ORDERTERMSLEVEL = 3 AND \n" +
						"       NVL(AGGSOT.SUPPLIERMODEL_ID, 0) = 0 AND \n" +
						"       NVL(AGGSOT.AGGSUPPLIERPRODUCT_ID, 0) = 0 AND \n" +
						"       AGGSOT.AGGSUPPLIERPRODUCTSIZE_ID = \n" +
						"       AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID AND \n" +
						"       AGGSOT.STARTDATE = \n" +
						"       (SELECT MAX(AOT.STARTDATE) \n" +
						"             FROM AGGSUPPLIERORDERINGTERMS AOT \n" +
						"            WHERE AOT.AGGSUPPLIERPRODUCTSIZE_ID = AGGSOT.AGGSUPPLIERPRODUCTSIZE_ID AND AOT.STARTDATE <= ? )))) \n" +
						"   AND (AGGSPT.STARTDATE <= ? AND AGGSPT.ORDERQUANTITY = 1 AND \n" +
						"       ((AGGSPS.PRICETERMSLEVEL = 1 AND \n" +
						"       AGGSPT.SUPPLIERMODEL_ID = AGGSP.SUPPLIERMODEL_ID AND \n" +
						"       NVL(AGGSPT.AGGSUPPLIERPRODUCT_ID, 0) = 0 AND \n" +
						"       NVL(AGGSPT.AGGSUPPLIERPRODUCTSIZE_ID, 0) = 0 AND \n" +
						"       AGGSPT.STARTDATE = \n" +
						"       (SELECT MAX(APT.STARTDATE) \n" +
						"             FROM AGGSUPPLIERPRICETERMS APT \n" +
						"            WHERE APT.SUPPLIERMODEL_ID = AGGSPT.SUPPLIERMODEL_ID AND APT.ORDERQUANTITY = 1 AND APT.STARTDATE <= ? )) OR \n" +
						"       (AGGSPS.PRICETERMSLEVEL = 2 AND \n" +
						"       NVL(AGGSPT.SUPPLIERMODEL_ID, 0) = 0 AND \n" +
						"       AGGSPT.AGGSUPPLIERPRODUCT_ID = AGGSP.AGGSUPPLIERPRODUCT_ID AND \n" +
						"       NVL(AGGSPT.AGGSUPPLIERPRODUCTSIZE_ID, 0) = 0 AND \n" +
						"       AGGSPT.STARTDATE = \n" +
						"       (SELECT MAX(APT.STARTDATE) \n" +
						"             FROM AGGSUPPLIERPRICETERMS APT \n" +
						"            WHERE APT.AGGSUPPLIERPRODUCT_ID = AGGSPT.AGGSUPPLIERPRODUCT_ID AND APT.ORDERQUANTITY = 1 AND APT.STARTDATE <= ? )) OR \n" +
						"       (AGGSPS.PRICETERMSLEVEL = 3 AND \n" +
						"       NVL(AGGSPT.SUPPLIERMODEL_ID, 0) = 0 AND \n" +
						"       NVL(AGGSPT.AGGSUPPLIERPRODUCT_ID, 0) = 0 AND \n" +
						"       AGGSPT.AGGSUPPLIERPRODUCTSIZE_ID = \n" +
						"       AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID AND \n" +
						"       AGGSPT.STARTDATE = \n" +
						"       (SELECT MAX(APT.STARTDATE) \n" +
						"             FROM AGGSUPPLIERPRICETERMS APT \n" +
						"            WHERE APT.AGGSUPPLIERPRODUCTSIZE_ID = AGGSPT.AGGSUPPLIERPRODUCTSIZE_ID AND APT.ORDERQUANTITY = 1 AND APT.STARTDATE <= ? ))))";

			// The placeholder count is 2 + 1 + 1 + 4 + 8, including only the optional parts that
			// are switched on: 10 with no options, 16 with all of them.
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// The size comes before the product because SIZEDEFINITION_ID appears first in the
			// WHERE.
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, productID);
			
			if (forExternalSuppliers)
				stmt.setInt(index++, 0);
			
			if (supplierID > 0)
				stmt.setLong(index++, supplierID);
			
			// The four supplier and product date checks all use referenceDate, which should not be
			// null when checkDate is true.
			if (checkDate) {
				stmt.setDate(index++, referenceDate);
				stmt.setDate(index++, referenceDate);
				stmt.setDate(index++, referenceDate);
				stmt.setDate(index++, referenceDate);
			}
			// The eight dates fill, in text order, the ordering-terms start date, its three level
			// subqueries, the price-terms start date, and its three level subqueries.
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);
			stmt.setDate(index++, checkDate ? referenceDate : currentDate);

			rs = stmt.executeQuery();

			while (rs.next()) {
				
				DTOSupplierPerProductSizes dto = new DTOSupplierPerProductSizes();
				long id = 0;
				index = 1;
				
				// The ids from the row are turned into fully loaded objects, one generic load
				// each, so every row costs several further reads.
				ProdSizeAggSupplProdSize psaggsps = new ProdSizeAggSupplProdSize(rs.getLong(index++));
				genericLoad(psaggsps);
				
				genericLoadInfo(psaggsps.getAggSupplierProductSize().getSize());
				// The size description is in the session's current language, or empty when none
				// exists for it.
				dto.setSupplierSizeDescription(psaggsps.getAggSupplierProductSize().getSize().getDescription(getSession().getCurrentLanguage()) != null ? psaggsps.getAggSupplierProductSize().getSize().getDescription(getSession().getCurrentLanguage()).getDescription() : "");
				dto.setTimestamp(psaggsps.getTimestamp());
				dto.setSystemUserID(psaggsps.getSystemUserID());
				
				AggSupplierProductSize aggsps = new AggSupplierProductSize(rs.getLong(index++));
				genericLoad(aggsps);
				dto.setSupplierSizeCode(aggsps.getSize().getCode());
				// The DTO's id is the supplier product size id, not the id of the link row.
				dto.setID(aggsps.getID());
				
				AggSupplierProduct aggsp = new AggSupplierProduct(rs.getLong(index++));
				genericLoad(aggsp);
				dto.setSupplierProductCode(aggsp.getCode());
				dto.setSupplierProductDescription(aggsp.getDescription());
				
				Supplier supplier = new Supplier(rs.getLong(index++));
				genericLoad(supplier);
				dto.setSupplierID(supplier.getID());
				dto.setSupplierNumber(String.valueOf(supplier.getSupplierNumber()));
				dto.setSupplierName(supplier.getName());
				
				// The ordering terms id is column 5; the delivery days default to 1 when the terms
				// have no delivery day, and price terms below do the same.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					AggSupplierOrderingTerms aggsot = new AggSupplierOrderingTerms(id);
					genericLoad(aggsot);
					dto.setOtDeliveryDays((aggsot.getDeliveryDay() != null ? aggsot.getDeliveryDay().getDays() : 1));
					dto.setMinOrderQuantity(aggsot.getMinOrderQuantity());
					dto.setPackageQuantity(aggsot.getPackageQuantity());
					dto.setOtStartDate(aggsot.getStartDate());
					dto.setOtOrderTermsLevel(aggsot.getOrderTermsLevel());
				}
				
				
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					AggSupplierPriceTerms aggspt = new AggSupplierPriceTerms(id);
					genericLoad(aggspt);
					dto.setOrderQuantity(aggspt.getOrderQuantity());
					dto.setPtDeliveryDays((aggspt.getDeliveryDay() != null ? aggspt.getDeliveryDay().getDays() : 1));
					dto.setCodeUniquely(aggspt.getCodeUniquely());
					dto.setPreWash(aggspt.getPreWash());
					dto.setPurchasePrice(aggspt.getPurchasePrice());
					dto.setPtStartDate(aggspt.getStartDate());
					dto.setPtPriceTermsLevel(aggspt.getPriceTermsLevel());
				}
				
				// Columns 7 and 8 are the supplier's and the supplier product's inactive dates, in
				// that order.
				dto.setSupplierDateInactive(rs.getDate(index++));
				dto.setSupplierProductDateInactive(rs.getDate(index++));
				long parentID = 0;
				// the parent of the price terms depends on the level they are defined on
				switch (aggsps.getPriceTermsLevel()) {
					case 1:
						// Level 1 reads the product's supplier model, so a size on price level 1
						// needs a product that has a model.
						parentID = aggsp.getSupplierModel().getID();
						break;
					case 2:
						parentID = aggsp.getID();
						break;
					case 3:
						parentID = aggsps.getID();
						break;
					default:
						// Any other level passes -1 as the parent; for example, level 2 on product
						// 40 passes 40, and level 3 passes the size's own id.
						parentID = -1;
						break;
				}
				
				// The size's price term level is passed together with a parent chosen by the
				// same price term level.
				boolean isVolumePriceDefined = pdAggSupplierPricingTerms.isVolumePriceDefinedForSupplierProductSize(
						aggsps.getPriceTermsLevel(), parentID, (checkDate ? referenceDate : currentDate));
				
				// Volume prices are checked at the same date as the terms above: referenceDate
				// with checkDate set, otherwise today.
				dto.setVolumePriceDefined(isVolumePriceDefined);
				
				al.add(dto);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Returns the content of the field CODE_UNIQUELY of the supplier product - laundryProductSize
	 * related to the supplier - laundryProduct - laundryProductSize
	 */
	@Override
	public int getAggSuppProdCodeUniquelyPerSuppAndLaundryProd(
		long supplierID,
		long laundryProductID,
		long laundrySizeID)
		throws ServerArchipelException {

		// Returns -1 when no link matches; if several sizes match, the value from the first row
		// returned is used.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int result = -1;

		try {

			String sqlStatement = 
					"SELECT AGGSP.CODEUNIQUELY " +
				"  FROM PRODSIZEAGGSUPPLPRODSIZE PAGGSPS, "+
				"       AGGSUPPLIERPRODUCTSIZE   AGGSPS, "+
				"       AGGSUPPLIERPRODUCT       AGGSP "+
				" WHERE PAGGSPS.AGGSUPPLIERPRODUCTSIZE_ID = "+
				"AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID "+
				"   AND AGGSPS.AGGSUPPLIERPRODUCT_ID = "+
				"AGGSP.AGGSUPPLIERPRODUCT_ID "+
				"   AND PAGGSPS.SIZEDEFINITION_ID = ?" +
				"   AND PAGGSPS.PRODUCT_ID = ? " +
				"   AND AGGSP.SUPPLIER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Bound in the order the WHERE names them: size, product, supplier.
			stmt.setLong(index++, laundrySizeID);
			stmt.setLong(index++, laundryProductID);
			stmt.setLong(index++, supplierID);

			rs = stmt.executeQuery();

			if (rs.next())
				result = rs.getInt(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
	
	/**
	 * Gets the supplier info of the AggSupplierProduct
	 */
	public Supplier getSupplierInfo(long supplierProductID) throws ServerArchipelException {

		// Returns null when the product id has no row; only the id, number and name are filled in.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Supplier supplier = null;

		try {

			String sqlStatement = 
					" SELECT S.SUPPLIER_ID, S.SUPPLIERNUMBER, S.NAME \n" +
					"  FROM SUPPLIER S, AGGSUPPLIERPRODUCT SP \n" +
					" WHERE S.SUPPLIER_ID = SP.SUPPLIER_ID \n" +
					"   AND SP.AGGSUPPLIERPRODUCT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, supplierProductID);
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				supplier = new Supplier(rs.getLong(1));
				supplier.setSupplierNumber(rs.getInt(2));
				supplier.setName(rs.getString(3));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return supplier;
	}
	
	/**
	 * Gets the supplierModel info of the AggSupplierProduct
	 */
	public SupplierModel getSupplierModelInfo(long supplierProductID) throws ServerArchipelException {

		// The inner join on SUPPLIERMODEL_ID finds no row when the product has no model, so null
		// is returned then.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SupplierModel supplierModel = null;

		try {

			String sqlStatement = 
					" SELECT SM.SUPPLIERMODEL_ID, SM.CODE, SM.DESCRIPTION \n" +
					"  FROM SUPPLIERMODEL SM, AGGSUPPLIERPRODUCT SP \n" +
					" WHERE SM.SUPPLIERMODEL_ID = SP.SUPPLIERMODEL_ID \n" +
					"   AND SP.AGGSUPPLIERPRODUCT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, supplierProductID);
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				supplierModel = new SupplierModel(rs.getLong(1));
				supplierModel.setCode(rs.getString(2));
				supplierModel.setDescription(rs.getString(3));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return supplierModel;
	}
	
	/**
	 * Returns the currently active supplier products of a supplier that are
	 * linked to the given laundry product and size.
	 */
	@Override
	public ArrayList<AggSupplierProduct> 
		getAggSupplierProductCollectionForPurchaseOrderLine(			
			SelectionCriteria sc) 
		throws ServerArchipelException {
		
		// Ignores the generic conditions in sc and reads only supplier, product and size; all
		// three are bound as is, so a missing one is bound as -1.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AggSupplierProduct> result = new ArrayList<AggSupplierProduct>();
		
		try {
			
			// DISTINCT keeps one row per product when more than one of its sizes links to the same
			// laundry product and size; unlike the >= tests elsewhere, the inactive date must lie
			// strictly after today.
			String sqlStatement =
					" SELECT DISTINCT ASP.AGGSUPPLIERPRODUCT_ID, \n" +
					"                ASP.SUPPLIER_ID, \n" +
					"                ASP.CODE, \n" +
					"                ASP.DESCRIPTION, \n" +
					"                ASP.REMARK, \n" +
					"                ASP.DATEACTIVE, \n" +
					"                ASP.DATEINACTIVE, \n" +
					"                ASP.ORDERTERMSLEVEL, \n" +
					"                ASP.PRICETERMSLEVEL, \n" +
					"                ASP.SUPPLIERMODEL_ID, \n" +
					"                ASP.SIZETYPE_ID, \n" +
					"                ASP.PREWASH, \n" +
					"                ASP.CODEUNIQUELY, \n" +
					"                ASP.ALLOWSUPPLIERMODIFICATIONS, \n" +
					"                ASP.SYSTEMUSER_ID, \n" +
					"                ASP.TIMESTAMP \n" +
					"  FROM AGGSUPPLIERPRODUCT       ASP, \n" +
					"       AGGSUPPLIERPRODUCTSIZE   ASPS, \n" +
					"       PRODSIZEAGGSUPPLPRODSIZE PSAS \n" +
					" WHERE ASP.SUPPLIER_ID = ? \n" +
					"   AND ASP.DATEACTIVE <= ? \n" +
					"   AND ASP.DATEINACTIVE > ? \n" +
					"   AND ASP.AGGSUPPLIERPRODUCT_ID = ASPS.AGGSUPPLIERPRODUCT_ID \n" +
					"   AND ASPS.AGGSUPPLIERPRODUCTSIZE_ID = PSAS.AGGSUPPLIERPRODUCTSIZE_ID \n" +
					"   AND PSAS.PRODUCT_ID = ? \n" +
					"   AND PSAS.SIZEDEFINITION_ID = ? \n";

			long supplierID = (Long)getValueForConditionField(sc, "SUPPLIER", Long.class);
			long productID = (Long)getValueForConditionField(sc, "LAUNDRYPRODUCT", Long.class);
			long sizeID = (Long)getValueForConditionField(sc, "LAUNDRYPRODUCTSIZE", Long.class);
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			
			// Both dates are today; a product active from today passes, while one ending today
			// does not.
			stmt.setLong(index++, supplierID);
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);

			rs = stmt.executeQuery();
			
			while (rs.next()) {

				index = 1;
				// Same column order as loadInfo, with a nullable model read through wasNull.
				AggSupplierProduct supplierProduct = new AggSupplierProduct(rs.getLong(index++));
				supplierProduct.setSupplier(new Supplier(rs.getLong(index++)));
				supplierProduct.setCode(rs.getString(index++));
				supplierProduct.setDescription(rs.getString(index++));
				supplierProduct.setRemark(rs.getString(index++));
				supplierProduct.setDateActive(rs.getDate(index++));
				supplierProduct.setDateInactive(rs.getDate(index++));
				supplierProduct.setOrderTermsLevel(rs.getInt(index++));
				supplierProduct.setPriceTermsLevel(rs.getInt(index++));
				long supplierModelID = rs.getLong(index++);
				if (!rs.wasNull()) {
					supplierProduct.setSupplierModel(new SupplierModel(supplierModelID));
				}
				supplierProduct.setSizeType(new SizeType(rs.getLong(index++)));
				supplierProduct.setPreWash(rs.getInt(index++));
				supplierProduct.setCodeUniquely(rs.getInt(index++));
				supplierProduct.setAllowSupplierModifications(rs.getInt(index++));
				supplierProduct.setSystemUserID(rs.getLong(index++));
				supplierProduct.setTimestamp(rs.getTimestamp(index++));
				
				result.add(supplierProduct);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
	
	/**
	 * Check if AggSupplierProductsizes related to this AggSupplierProduct have orderingterms.
	 * Returns true if they exists, else false.
	 */
	@Override
	public boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID)
		throws ServerArchipelException {

		// Returns true as soon as one size of the product has ORDERTERMSLEVEL 2, the product level
		// of the ordering-terms query above; an empty result or a handled error gives false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			String sqlStatement = 
					" SELECT 1\n" +
					"  FROM AGGSUPPLIERPRODUCTSIZE AGSPS\n" +
					" WHERE AGSPS.AGGSUPPLIERPRODUCT_ID = ?\n" +
					"   AND AGSPS.ORDERTERMSLEVEL = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, supplierProductID);
			// Level 2 is the only level looked for.
			stmt.setInt(idx++, 2);

			rs = stmt.executeQuery();
			
			if (rs.next())
				return true;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	/**
	 * Check if AggSupplierProductsizes related to this AggSupplierProduct have pricingTerms.
	 * Returns true if they exists, else false.
	 */
	@Override
	public boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID)
		throws ServerArchipelException {

		// Same check as the ordering one, but on PRICETERMSLEVEL 2.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			String sqlStatement = 
					" SELECT 1\n" +
					"  FROM AGGSUPPLIERPRODUCTSIZE AGSPS\n" +
					" WHERE AGSPS.AGGSUPPLIERPRODUCT_ID = ?\n" +
					"   AND AGSPS.PRICETERMSLEVEL = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, supplierProductID);
			stmt.setInt(idx++, 2);

			rs = stmt.executeQuery();
			
			if (rs.next())
				return true;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	/**
	 * Find if for the supplier exists active AggSuppProducts which
	 * have the property allow supplier modifications set to true (1) 
	 */
	@Override
	public boolean existsActiveSuppProdWithModificationsForSupplier(long supplier_id)
			throws ServerArchipelException {

		// Counts products of the supplier with ALLOWSUPPLIERMODIFICATIONS set to 1 and an inactive
		// date after today; the start date is not checked.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {

			String sqlStatement = 
					"select count(1) " + 
 					"  from AGGSUPPLIERPRODUCT ASP " + 
 					" where ASP.SUPPLIER_ID = ? " +
 					"   and ASP.ALLOWSUPPLIERMODIFICATIONS = ? " +
 					"   and ASP.DATEINACTIVE > ?";

			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setLong(idx++, supplier_id);
			stmt.setInt(idx++, 1);
			// The last placeholder is 3, so idx needs no further increment.
			stmt.setDate(idx, new Date(System.currentTimeMillis()));
			
			rs = stmt.executeQuery();
			rs.next();
			result = (rs.getInt(1) > 0);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}	
	
	/**
	 * Returns the value of the first condition on field and removes that condition from sc, so
	 * later getSQLWhere and getNoConditions calls leave it out; with sc null or no such condition
	 * it returns -1L for Long, false for Boolean, and null for any other type.
	 */
	private Object getValueForConditionField(SelectionCriteria sc, String field, Class type) {

		SelectionCriteria.ConditionObject co = null;
		Object value = null;
		
		if (sc != null) {
			co = sc.getConditionForField(field);
		}
		
		if (co == null) {
			if (type == Long.class)
				value = -1L;
			else if (type == Boolean.class)
				value = false;
		} else {
			value = co.value;
			// Removing the condition is why each caller reads its special fields before building
			// the generic WHERE; a second call for the same field returns the default unless sc
			// held it twice.
			sc.removeCondition(co);
		}
		
		return value;
	}
	
}
