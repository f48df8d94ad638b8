package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;
import obvatia.dal.BlobPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 *<PRE>
 *	Class is used for accessing DB table MATORDERINGINFO.
 *</PRE>
 *
 */
@Repository
public final class PDMatOrderingInfo extends PDPOChild<MatOrderingInfo> implements IPDMatOrderingInfo
{
	// SQL statements and column names
	// load SQL
	private static final String LOAD = getSQLSelectOneRecord();
	// update blob
	private static final String STOREBLOB = "update MATORDERINGINFO set matimage = ? where productlistpercustomer_id = ? ";
	private static final String LOADBLOB = "select matimage from MATORDERINGINFO where productlistpercustomer_id = ? ";
	/**
	 * Both blob statements address the row by productListPerCustomer ID, the same key as LOAD,
	 * update and delete.
	 */
	private final BlobPDHelper blobHelper = new BlobPDHelper(LOADBLOB, STOREBLOB);

	/**
	 *<PRE>
	 *	The constructor.
	 *</PRE>
	 */
	public PDMatOrderingInfo()
	{
		// The insert, update and delete SQL are handed to the base class, which is expected to
		// bind them in the same parameter order as createOrStore.
		super(
			getSQLInsert_ORACLE(), 
			getSQLUpdate(), 
			getSQLDelete());
	}

	/**
	 *<PRE>
	 *	Method returns all objects of certain parent object.
	 *
	 *	@param	parentID	parent object ID
	 *
	 *	@return
	 *		returns ArrayList with object's type objects
	 *
	 *</PRE>
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// The select filters on the parent productListPerCustomer ID, which is bound here.
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();

			while (rs.next())
			{
				long id = rs.getLong(1);
				// The index starts at 1 and is moved past column 1, which was read above as the
				// ID, so mapping begins at column 2 as in fromRsToObject.
				int index = 1;
				index++;
				// Rows built here get no ProductListPerCustomer and no referenced-object load, so
				// loadDetails on them would find no key and load no image.
				MatOrderingInfo matorderinginfo = new MatOrderingInfo(id);
				matorderinginfo.setMatOrderingInfoType(rs.getInt(index++));
				matorderinginfo.setCustomizationReason(rs.getInt(index++));
				long qualityGradeId = rs.getLong(index++);
				if (rs.wasNull()){
					matorderinginfo.setQualityGrade(null);
				}else{
					matorderinginfo.setQualityGrade(new QualityGrade(qualityGradeId));
				}
				long supplierId = rs.getLong(index++);
				if (rs.wasNull()){
					matorderinginfo.setSupplier(null);
				}else{
					matorderinginfo.setSupplier(new Supplier(supplierId));
				}
				matorderinginfo.setBacking(rs.getInt(index++));
				matorderinginfo.setBorderWidth(rs.getInt(index++));
				matorderinginfo.setBorderMaterial(rs.getString(index++));
				matorderinginfo.setThickness(rs.getInt(index++));
				matorderinginfo.setActualWidth(rs.getDouble(index++));
				matorderinginfo.setActualLength(rs.getDouble(index++));
				matorderinginfo.setShape(rs.getInt(index++));
				matorderinginfo.setCustomCut("Y".equals(rs.getString(index++)));
				matorderinginfo.setLogoFilePathOriginal(rs.getString(index++));
				matorderinginfo.setLogoFilePathProduction(rs.getString(index++));
				matorderinginfo.setDirection(rs.getInt(index++));
				matorderinginfo.setColorPaletteLogo(rs.getString(index++));
				matorderinginfo.setColorPaletteBackground(rs.getString(index++));
				matorderinginfo.setMatImageName(rs.getString(index++));
				matorderinginfo.setSystemUserID(rs.getLong(index++));
				matorderinginfo.setTimestamp(rs.getTimestamp(index++));
				al.add(matorderinginfo);
			}
		}
		catch (Exception e)
		{
			// On error the handler is called and the method may return null, or a list holding
			// only the rows read before the failure.
			ExceptionHandlerServer.handle(e);
		}
		finally{
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null){
					stmtLoadAll.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return	al;
	}

	/**
	 *<PRE>
	 *	MatOrderingInfo object is loaded from DB.
	 *
	 *	@param	po	the object
	 *
	 *</PRE>
	 */
	@Override
	public void load(MatOrderingInfo po) throws ServerArchipelException
	{
		loadMatOrderingInfo(po, true, true);
	}

	/**
	 *<PRE> 
	 *	MatOrderingInfo object is loaded from DB.
	 *
	 *	@param	po	the object
	 * 	@param	loadBlob - specifies should the mat image be loaded
	 * 	@param	logNoDataFound - specifies should an error while loading
	 * (e.g. no data found) be handled or silently ignored.
	 *</PRE>
	 */
	@Override
	public void loadMatOrderingInfo(MatOrderingInfo po, boolean loadBlob, 
										boolean logNoDataFound) throws 
										ServerArchipelException
	{
		MatOrderingInfo matorderinginfo = (MatOrderingInfo)po;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, matorderinginfo.getID());
			rs = stmt.executeQuery();
			// An empty result is turned into an SQLException carrying NO_DATA_FOUND so that it
			// goes through the same catch as real database errors.
			if (rs.next() == false) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			fromRsToObject(rs, matorderinginfo);
		}
		catch (Exception e)
		{
			// With logNoDataFound false, every exception here is swallowed, not only
			// no-data-found; the object keeps whatever fields it already had.
			if (logNoDataFound) {
				ExceptionHandlerServer.handle(e);
			} else {
				matorderinginfo = null;
			}
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		// The blob is still loaded when the row read failed quietly, because this check does not
		// look at the outcome of the query.
		if (loadBlob){
			loadDetails(po);
		}
	}

	/**
	 * <PRE>
	 *	Copies the corresponding fields from the resultset to the object.
	 * @param rs - resultset with fetched data
	 * @param matorderinginfo - the object
	 * @throws java.sql.SQLException
	 * @throws ServerArchipelException
	 *</PRE>
	 */
	private void fromRsToObject(ResultSet rs, MatOrderingInfo matorderinginfo)  throws SQLException, ServerArchipelException {
		// Column 1 is the key, already known from the object, so reading starts at column 2; the
		// order must match getSelectOneRecord.
		int index = 2;
		// The ProductListPerCustomer is rebuilt from the object's own ID, since this table is
		// keyed by that ID.
		matorderinginfo.setProductListPerCustomer(new ProductListPerCustomer(matorderinginfo.getID()));
		matorderinginfo.setMatOrderingInfoType(rs.getInt(index++));
		matorderinginfo.setCustomizationReason(rs.getInt(index++));				
		// getLong returns 0 for a NULL column, so wasNull must be checked right after the read to
		// tell a missing grade from ID 0.
		long qualityGradeId = rs.getLong(index++);
		if (rs.wasNull()){
			matorderinginfo.setQualityGrade(null);
		} else{
			matorderinginfo.setQualityGrade(new QualityGrade(qualityGradeId));
			// Unlike loadAll, the single-record path fills in the referenced grade and supplier,
			// costing one extra load for each.
			genericLoadInfo(matorderinginfo.getQualityGrade());
		}
		long supplierId = rs.getLong(index++);
		if (rs.wasNull()){
			matorderinginfo.setSupplier(null);
		} else{
			matorderinginfo.setSupplier(new Supplier(supplierId));
			genericLoadInfo(matorderinginfo.getSupplier());
		}
		matorderinginfo.setBacking(rs.getInt(index++));
		matorderinginfo.setBorderWidth(rs.getInt(index++));
		matorderinginfo.setBorderMaterial(rs.getString(index++));
		matorderinginfo.setThickness(rs.getInt(index++));
		matorderinginfo.setActualWidth(rs.getDouble(index++));
		matorderinginfo.setActualLength(rs.getDouble(index++));
		matorderinginfo.setShape(rs.getInt(index++));
		matorderinginfo.setCustomCut("Y".equals(rs.getString(index++)));
		matorderinginfo.setLogoFilePathOriginal(rs.getString(index++));
		matorderinginfo.setLogoFilePathProduction(rs.getString(index++));
		matorderinginfo.setDirection(rs.getInt(index++));
		matorderinginfo.setColorPaletteLogo(rs.getString(index++));
		matorderinginfo.setColorPaletteBackground(rs.getString(index++));
		matorderinginfo.setMatImageName(rs.getString(index++));
		matorderinginfo.setSystemUserID(rs.getLong(index++));
		matorderinginfo.setTimestamp(rs.getTimestamp(index++));
	}

	/**
	 *<PRE>
	 *	Method returns MatOrderingInfo object.
 		*	@return
	 *		returns MatOrderingInfo object.
 		* loads the blob
 	*</PRE>
	 */
	@Override
	public MatOrderingInfo getMatOrderingInfo(long productListPerCustomerID, boolean loadBlob) throws 
		ServerArchipelException
	{
		MatOrderingInfo matorderinginfo = null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, productListPerCustomerID);
			rs = stmt.executeQuery();
			// A missing row is not an error here: the method returns null instead.
			if (rs.next())
			{
				matorderinginfo = new MatOrderingInfo(productListPerCustomerID);
				fromRsToObject(rs, matorderinginfo);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		// The blob is loaded only when a row was found, so a null result never triggers a second
		// query.
		if (matorderinginfo != null && loadBlob){
			loadDetails(matorderinginfo);
		}
		return matorderinginfo;
	}

	/**
	 *<PRE>
	 *	Blobs are loaded into the MatOrderingInfo object.
 	*</PRE>
	 */
	@Override
	public void loadDetails(MatOrderingInfo po) throws ServerArchipelException
	{
		MatOrderingInfo matOrderingInfo = po;
		byte[] buffer = null;

		// Without a ProductListPerCustomer there is no key for the blob, so the image is left
		// unchanged.
		if (matOrderingInfo.getProductListPerCustomer() != null) {
			buffer = blobHelper.loadInfo(matOrderingInfo.getProductListPerCustomer().getID());
		}
		// A null buffer leaves any image already on the object in place, not cleared.
		if (buffer != null) {
			matOrderingInfo.setImage(buffer);
		}
	}

	/**
	 *<PRE>
	 *	The method incorporates the generic create and store methods.
	 *	@param	parentStmt	parent prepared statement
	 *	@param	parentID	parent object ID
	 *	@param	po	MatOrderingInfo object instance
	 *	@param	sysUserID	system user id
	 *	@param	createOperation	flag specifying if the operation is a create or
	 * store
	 *	@return
	 *		the object ID
	 *	@throws
	 *		SQLException
	 *</PRE>
	 */
	public long createOrStore(PreparedStatement parentStmt, long parentID, 
									PersistentObject po, long sysUserID, 
									boolean createOperation) throws 
									SQLException
	{
		long	id = 0;
		MatOrderingInfo matorderinginfo = (MatOrderingInfo)po;

		int index = 1;
		PreparedStatement stmt = null;

		try
		{
 			// Update takes one placeholder fewer at the front: the key is bound first on insert
 			// but last, in the WHERE clause, on update. Any column added here must keep the two
 			// index sequences in step.
 			String sql = createOperation ? getSQLInsert_ORACLE() : getSQLUpdate();
			stmt = parentStmt.getConnection().prepareStatement(sql);

			if (createOperation)
			{
				// A null ProductListPerCustomer is bound as a NULL key, not rejected.
				if (matorderinginfo.getProductListPerCustomer() == null) {
					stmt.setNull(index, Types.NUMERIC);
				} else {
					stmt.setLong(index, matorderinginfo.getProductListPerCustomer().getID());
				}
				index++;
			}
			stmt.setInt(index++, matorderinginfo.getMatOrderingInfoType());
			stmt.setInt(index++, matorderinginfo.getCustomizationReason());
			if (matorderinginfo.getQualityGrade() == null) {
				stmt.setNull(index, Types.NUMERIC);
			} else {
				stmt.setLong(index, matorderinginfo.getQualityGrade().getID());
			}
			index++;
			if (matorderinginfo.getSupplier() == null) {
				stmt.setNull(index, Types.NUMERIC);
			} else {
				stmt.setLong(index, matorderinginfo.getSupplier().getID());
			}
			index++;
			stmt.setInt(index++, matorderinginfo.getBacking());
			stmt.setInt(index++, matorderinginfo.getBorderWidth());
			stmt.setString(index++, matorderinginfo.getBorderMaterial());
			stmt.setInt(index++, matorderinginfo.getThickness());
			stmt.setDouble(index++, matorderinginfo.getActualWidth());
			stmt.setDouble(index++, matorderinginfo.getActualLength());
			stmt.setInt(index++, matorderinginfo.getShape());
			// CUSTOMCUT is stored as "Y" or "N"; the readers treat anything but "Y", including
			// NULL, as false.
			stmt.setString(index++, matorderinginfo.isCustomCut() ? "Y" : "N");
			stmt.setString(index++, matorderinginfo.getLogoFilePathOriginal());
			stmt.setString(index++, matorderinginfo.getLogoFilePathProduction());
			stmt.setInt(index++, matorderinginfo.getDirection());
			stmt.setString(index++, matorderinginfo.getColorPaletteLogo());
			stmt.setString(index++, matorderinginfo.getColorPaletteBackground());
			stmt.setString(index++, matorderinginfo.getMatImageName());
			stmt.setLong(index++, sysUserID);
			// The timestamp is always taken from the server clock at write time, never from the
			// object, so the caller's value is ignored on both insert and update.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			if (!createOperation){
				if (matorderinginfo.getProductListPerCustomer() == null) {
					stmt.setNull(index++, Types.NUMERIC);
				} else {
					stmt.setLong(index++, matorderinginfo.getProductListPerCustomer().getID());
				}
			}
			int rows = stmt.executeUpdate();
			// A store that touches no row is reported as NO_DATA_FOUND so the caller can tell a
			// missing record from a successful update; a create has no such check.
			if ((createOperation == false) && (rows == 0)) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally{
			DbUtils.close(stmt);
		}
		// The returned ID is the productListPerCustomer key, not parentID; a create with a null
		// ProductListPerCustomer gets a NULL key bound and then fails here with a
		// NullPointerException after the insert has run.
		return	matorderinginfo.getProductListPerCustomer().getID();
	}

	/**
	 *<PRE>
	 *	MatOrderingInfo is created in DB.
	 *
	 *	@param	parentStmt	parent prepared statement
	 *	@param	parentID	parent object ID
	 *	@param	po	MatOrderingInfo object instance
	 *	@param	sysUserID	system user id
	 *
	 *	@return
	 *		MatOrderingInfo object ID
	 *
	 *	@throws
	 *		SQLException
	 *</PRE>
	 */
	@Override
	public long create(PreparedStatement parentStmt, long parentID, 
							MatOrderingInfo po, long sysUserID) throws 
							SQLException
	{
		return createOrStore(parentStmt, parentID, po, sysUserID, true);
	}

	/**
	 *<PRE>
	 *	This function is executed just after the object MatOrderingInfo is created in DB.
	 *
	 *	@param	po	the object
	 *</PRE>
	 */
	@Override
	public void actionsAfterCreate(MatOrderingInfo po) throws ServerArchipelException
	{
		MatOrderingInfo matorderinginfo = (MatOrderingInfo)po;

		if (matorderinginfo.getProductListPerCustomer() != null){
			// The image is written in a separate statement keyed by the productListPerCustomer ID,
			// so it depends on the row already existing from the insert or update.
			blobHelper.storeBlob(matorderinginfo.getProductListPerCustomer().getID(), matorderinginfo.getImageData());
		}
	}

	/**
	 *<PRE>
	 *	MatOrderingInfo is updated in DB.
	 *
	 *	@param	parentStmt	parent prepared statement
	 *	@param	parentID	parent object ID
	 *	@param	po	MatOrderingInfo object instance
	 *	@param	sysUserID	system user id
	 *
	 *	@throws
	 *		SQLException
	 *</PRE>
	 */
	@Override
	public void store(PreparedStatement parentStmt, long parentID, MatOrderingInfo 
							po, long sysUserID) throws 
							SQLException
	{
		createOrStore(parentStmt, parentID, po, sysUserID, false);
	}

	/**
	 *<PRE>
	 *	This function is executed just after the MatOrderingInfo object is updated.
	 *
	 *	@param	po	the object
	 *</PRE>
	 */
	@Override
	public void actionsAfterStore(MatOrderingInfo po) throws ServerArchipelException
	{
		// After an update the image is always rewritten, the same as after a create.
		actionsAfterCreate(po);
	}

	/**
	 * <PRE>
	 * Returns the ParentID. We call this method to extract parent ID from parent
	 * object.
	 * @param po - the parent object
	 * @return parent id 
	 * </PRE>
	 */
	@Override
	public long getParentID(PersistentObject po) {
		// A constant is returned whatever parent object is passed.
		return -1;
	}

	/**
	 * <PRE>
	 * Returns the correct message to be attached if a SQLException occurs.
	 * @return message text
	 * </PRE>
	 */
	@Override
	public String getErrorMessage(PersistentObject po) {
		return "formatted message here";
	}

	/**
	 *<PRE>
	 *	Method returns string to be used as SQL when loading all objects of a certain type in an ArrayList.
	 *
	 *	@return
	 *		returns a string to be used as SQL for loadAll statement
	 *
	 *</PRE>
	 */
	private static String getSQLSelectAll(){
		StringBuilder sql = new StringBuilder();
		// list columns to be fetch from DB
		sql.append("select ");
		sql.append("PRODUCTLISTPERCUSTOMER_ID, ");
		sql.append("MATORDERINGINFOTYPE, ");
		sql.append("CUSTOMIZATIONREASON, ");
		sql.append("QUALITYGRADE_ID, ");
		sql.append("SUPPLIER_ID, ");
		sql.append("BACKING, ");
		sql.append("BORDERWIDTH, ");
		sql.append("BORDERMATERIAL, ");
		sql.append("THICKNESS, ");
		sql.append("ACTUALWIDTH, ");
		sql.append("ACTUALLENGTH, ");
		sql.append("SHAPE, ");
		sql.append("CUSTOMCUT, ");
		sql.append("LOGOFILEPATHORIGINAL, ");
		sql.append("LOGOFILEPATHPRODUCTION, ");
		sql.append("DIRECTION, ");
		sql.append("COLORPALETTELOGO, ");
		sql.append("COLORPALETTEBACKGROUND, ");
		sql.append("MATIMAGENAME, ");
		sql.append("SYSTEMUSER_ID, ");
		sql.append("TIMESTAMP ");
		// list table to pick data from
		sql.append("from MATORDERINGINFO ");
		sql.append("where PRODUCTLISTPERCUSTOMER_ID = ?"); // parent productListPerCustomerID
		return sql.toString();
	}

	/**
	 *<PRE>
	 *	Method returns string to be used as SQL when loading one object.
	 *
	 *	@return
	 *		returns SQL for loading one object
	 *
	 *</PRE>
	 */
	private static String getSQLSelectOneRecord(){
		StringBuilder sql= new StringBuilder();
		// list columns to be fetch from DB
		sql.append("select ");
		sql.append("PRODUCTLISTPERCUSTOMER_ID, ");
		sql.append("MATORDERINGINFOTYPE, ");
		sql.append("CUSTOMIZATIONREASON, ");
		sql.append("QUALITYGRADE_ID, ");
		sql.append("SUPPLIER_ID, ");
		sql.append("BACKING, ");
		sql.append("BORDERWIDTH, ");
		sql.append("BORDERMATERIAL, ");
		sql.append("THICKNESS, ");
		sql.append("ACTUALWIDTH, ");
		sql.append("ACTUALLENGTH, ");
		sql.append("SHAPE, ");
		sql.append("CUSTOMCUT, ");
		sql.append("LOGOFILEPATHORIGINAL, ");
		sql.append("LOGOFILEPATHPRODUCTION, ");
		sql.append("DIRECTION, ");
		sql.append("COLORPALETTELOGO, ");
		sql.append("COLORPALETTEBACKGROUND, ");
		sql.append("MATIMAGENAME, ");
		sql.append("SYSTEMUSER_ID, ");
		sql.append("TIMESTAMP ");
		// select the table to pic data from
		sql.append("from MATORDERINGINFO ");
		// indicate the criteria
		sql.append("where PRODUCTLISTPERCUSTOMER_ID = ?"); // productListPerCustomerID
		return sql.toString();
	}

	/**
	 *<PRE>
	 *	The method returns a string to be used as SQL statement for table data insertion in ORACLE DB.
	 *
	 *	@return
	 *		SQL statement for insert
	 *
	 *</PRE>
	 */
	private static String getSQLInsert_ORACLE(){
		StringBuilder sql = new StringBuilder();
		sql.append("insert into MATORDERINGINFO (");
		sql.append("PRODUCTLISTPERCUSTOMER_ID, ");
		sql.append("MATORDERINGINFOTYPE, ");
		sql.append("CUSTOMIZATIONREASON, ");
		sql.append("QUALITYGRADE_ID, ");
		sql.append("SUPPLIER_ID, ");
		sql.append("BACKING, ");
		sql.append("BORDERWIDTH, ");
		sql.append("BORDERMATERIAL, ");
		sql.append("THICKNESS, ");
		sql.append("ACTUALWIDTH, ");
		sql.append("ACTUALLENGTH, ");
		sql.append("SHAPE, ");
		sql.append("CUSTOMCUT, ");
		sql.append("LOGOFILEPATHORIGINAL, ");
		sql.append("LOGOFILEPATHPRODUCTION, ");
		sql.append("DIRECTION, ");
		sql.append("COLORPALETTELOGO, ");
		sql.append("COLORPALETTEBACKGROUND, ");
		sql.append(" MATIMAGENAME, ");
		sql.append("MATIMAGE, ");
		sql.append("SYSTEMUSER_ID, ");
		sql.append("TIMESTAMP ");
		sql.append(") values ( ");
		sql.append("?,");	// productListPerCustomerID
		sql.append("?,");	// matOrderingInfoType
		sql.append("?,");	// customizationReason
		sql.append("?,");	// qualityGrade
		sql.append("?,");	// supplier
		sql.append("?,");	// backing
		sql.append("?,");	// borderWidth
		sql.append("?,");	// borderMaterial
		sql.append("?,");	// thickness
		sql.append("?,");	// actualWidth
		sql.append("?,");	// actualLength
		sql.append("?,");	// shape
		sql.append("?,");	// customCut
		sql.append("?,");	// logoFilePathOriginal
		sql.append("?,");	// logoFilePathProduction
		sql.append("?,");	// direction
		sql.append("?,");	// colorPaletteLogo
		sql.append("?,");	// colorPaletteBackground
		sql.append("?,");	// matImageName
		// MATIMAGE is inserted as an empty Oracle blob and no placeholder is bound for it, so the
		// image must be written afterwards through blobHelper; the parameter count is one less
		// than the column count.
		sql.append("empty_blob(),");	// matImage
		sql.append("?,");	// systemUserID
		sql.append("?");	// timestamp
		sql.append(")");
		return sql.toString();
	}

	/**
	 *<PRE>
	 *	Method returns string to be used as SQL when updating an object in DB.
	 *
	 *	@return
	 *		returns a string to be used as SQL for update statement
	 *
	 *</PRE>
	 */
	private static String getSQLUpdate(){
		StringBuilder sql = new StringBuilder();
		sql.append("update MATORDERINGINFO set ");
		sql.append("MATORDERINGINFOTYPE = ?, ");
		sql.append("CUSTOMIZATIONREASON = ?, ");
		sql.append("QUALITYGRADE_ID = ?, ");
		sql.append("SUPPLIER_ID = ?, ");
		sql.append("BACKING = ?, ");
		sql.append("BORDERWIDTH = ?, ");
		sql.append("BORDERMATERIAL = ?, ");
		sql.append("THICKNESS = ?, ");
		sql.append("ACTUALWIDTH = ?, ");
		sql.append("ACTUALLENGTH = ?, ");
		sql.append("SHAPE = ?, ");
		sql.append("CUSTOMCUT = ?, ");
		sql.append("LOGOFILEPATHORIGINAL = ?, ");
		sql.append("LOGOFILEPATHPRODUCTION = ?, ");
		sql.append("DIRECTION = ?, ");
		sql.append("COLORPALETTELOGO = ?, ");
		sql.append("COLORPALETTEBACKGROUND = ?,  ");
		sql.append(" MATIMAGENAME = ?, ");
		sql.append("SYSTEMUSER_ID = ?, ");
		sql.append("TIMESTAMP = ? ");
		sql.append(" where PRODUCTLISTPERCUSTOMER_ID = ? ");
		return sql.toString();
	}

	/**
	 *<PRE>
	 *	Method returns string to be used as SQL when deleting an object in DB.
	 *
	 *	@return
	 *		returns a string to be used as SQL for delete statement
	 *
	 *</PRE>
	 */
	private static String getSQLDelete(){
		StringBuilder sql= new StringBuilder();
		sql.append("delete from MATORDERINGINFO ");
		sql.append("where PRODUCTLISTPERCUSTOMER_ID = ? ");
		return sql.toString();
	}

	/**
	 *<PRE>
	 *	Method returns string to be used as SQL statement for locking an object row in ORACLE DB.
	 *
	 *	@return
	 *		SQL statement for locking an object row in ORACLE DB
	 *
	 *</PRE>
	 */
	private static String getLockAndGetUpdateInfo(){
		StringBuilder sql = new StringBuilder();
		sql.append("select SYSTEMUSER_ID, TIMESTAMP ");
		sql.append("from MATORDERINGINFO ");
		// FOR UPDATE holds the row lock until the surrounding transaction ends.
		sql.append("where PRODUCTLISTPERCUSTOMER_ID = ? for update ");
		return sql.toString();
	}


	@Override
	public boolean isLogoMat(long plpcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;	
		boolean logoMat = false;
	
		// Only types 1 and 2 count as a logo mat; a missing row and any other type both give
		// false.
		String sqlStatement = " SELECT M.PRODUCTLISTPERCUSTOMER_ID FROM MATORDERINGINFO M " +
			" WHERE M.PRODUCTLISTPERCUSTOMER_ID = ? AND  M.MATORDERINGINFOTYPE IN ( 1, 2 )";
	
		try {
        	stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpcID);
			rs = stmt.executeQuery();

			// The key is unique in this table's queries, so one row is enough to decide.
			if(rs.next()) {
				logoMat = true;
			}
        	
		} catch (Exception e) {
		    ExceptionHandlerServer.handle(e);
    	} finally{
	    	DbUtils.close(rs, stmt);
    	}

		return logoMat;
	}
}
