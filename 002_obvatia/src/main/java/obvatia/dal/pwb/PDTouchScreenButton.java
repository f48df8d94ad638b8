package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.TouchScreenButton;
import obvatia.bl.pwb.TouchScreenPage;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.scan.IPDRepairType;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class  PDTouchScreenButton extends PDPOChild<TouchScreenButton> implements IPDTouchScreenButton
{

	/**
	 * Helper bound to the description table in initialize.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	
	private IPDCustomer pdCustomer;

	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	private IPDRepairType pdRepairType;
	
        /**
         * The SQL strings come from static methods because they are passed to super before the
         * instance exists.
         */
        @Autowired
	public PDTouchScreenButton(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		// parameters are the SQL statements of inherited class.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		this.pdDescriptionObject = pdDescriptionObject;
	}
       
        @PostConstruct
	public void initialize() {
	    // Runs after injection; the helper needs its table name before any description is loaded
	    // or stored.
	    pdDescriptionObject.initialize("TOUCHSCREENBUTTON_DESC");
	}
	
	
	//////////////////////////
	/////////// insert ///////
	//////////////////////////

	/**
	 * Returns the SQL statement for executing insert in the database touch screen button table.
	 * @return java.lang.String - SQL insert statement.
	 */
	private static String getSQLInsert()
	{
		return "insert into TOUCHSCREENBUTTON (TOUCHSCREENBUTTON_ID, TOUCHSCREENPAGE_ID, ROWNUMBER, COLUMNNUMBER, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COLOR, SYSTEMUSER_ID, TIMESTAMP," +
                " REPAIRTYPE_ID, CUSTOMEROWNED)" +
		          " values ( " + getParams(12) + " )";
	}	

	/**
	 * Returns the SQL statement for executing update in the database touch screen button table.
	 * @return java.lang.String - SQL update statement.
	 */
	private static String getSQLUpdate()
	{
		return "update TOUCHSCREENBUTTON set " +
			 "TOUCHSCREENPAGE_ID = ?, ROWNUMBER = ?, COLUMNNUMBER = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, " +
             "FINISHINGMETHOD_ID = ?, COLOR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?," +
             " REPAIRTYPE_ID = ?, CUSTOMEROWNED = ?" +
			 " where TOUCHSCREENBUTTON_ID = ? ";
	}

	/**
	 * Returns the SQL statement for executing delete in the database touch screen button table.
	 * @return java.lang.String - SQL delete statement.
	 */
	private static String getSQLDelete()
	{
		return "delete from TOUCHSCREENBUTTON where TOUCHSCREENBUTTON_ID = ? ";
	}
			
	/**
	 * Returns the SQL statement for reading and locking the touch screen button table, to be used 
	 * later, for example, in update.
	 * @return java.lang.String - SQL select statement.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return "select SYSTEMUSER_ID, TIMESTAMP from TOUCHSCREENBUTTON where TOUCHSCREENBUTTON_ID = ? for update ";
	}
				
	//////////////////////////
	////// descriptions //////
	//////////////////////////

	/**
	 * Returns the SQL statement for executing insert in the database touch screen button description table.
	 * @return java.lang.String - SQL insert statement.
	 */
	private static String getSQLInsertDesc()
	{
		return "insert into TOUCHSCREENBUTTON_DESC (TOUCHSCREENBUTTON_ID, LANGUAGE_ID, DESCRIPTION1, DESCRIPTION2, DESCRIPTION3, SYSTEMUSER_ID, TIMESTAMP )" +
		          " values ( " + getParams(7) + " )";
	}	
	
	/**
	 * Returns the SQL statement for executing update in the database touch screen button description table.
	 * @return java.lang.String - SQL update statement.
	 */
	private static String getSQLUpdateDesc()
	{
		return "update TOUCHSCREENBUTTON_DESC set " +
			 "DESCRIPTION1 = ?, DESCRIPTION2 = ?, DESCRIPTION3 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			 " where TOUCHSCREENBUTTON_ID = ? ";
	}

	/**
	 * Returns the SQL statement for executing delete in the database touch screen button description table.
	 * @return java.lang.String - SQL delete statement.
	 */
	private static String getSQLDeleteDesc()
	{
		return "delete from TOUCHSCREENBUTTON_DESC where TOUCHSCREENBUTTON_ID = ? ";
	}
	
	/**
	 * Returns the SQL statement for reading the description of the touch screen button record, 
	 * from the database.
	 * @return java.lang.String - SQL select statement.
	 */
	private static String getSQLSelectOneRecordDesc()
	{
		return "select TOUCHSCREENBUTTON_ID, LANGUAGE_ID, DESCRIPTION1, DESCRIPTION2, DESCRIPTION3, SYSTEMUSER_ID, TIMESTAMP" +
		         " from TOUCHSCREENBUTTON_DESC where TOUCHSCREENBUTTON_ID = ?";
	}
	
	
	/**
	 * Returns the SQL statement for reading all touch screen button records from the database. 
	 * @return java.lang.String - SQL select statement.
	 */
	private static String getSQLSelectAll()
	{
		return "select TOUCHSCREENBUTTON_ID, TOUCHSCREENPAGE_ID, ROWNUMBER, COLUMNNUMBER, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COLOR, " +
                    "SYSTEMUSER_ID, TIMESTAMP from TOUCHSCREENBUTTON where 0=0";
	}
	
	/**
	 * Returns the SQL statement for reading a touch screen button record from the database.
	 * @return java.lang.String - SQL select statement.
	 */
	private static String getSQLSelectOneRecord()
	{
		return "select TOUCHSCREENBUTTON_ID, TOUCHSCREENPAGE_ID, ROWNUMBER, COLUMNNUMBER, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COLOR, " +
                    "SYSTEMUSER_ID, TIMESTAMP from TOUCHSCREENBUTTON where TOUCHSCREENBUTTON_ID = ?";
	}
	
	
	/**
	 * Reads a collections of specified records.
	 * @param sc - selection criteria for searching/filtering.
	 * @return Collection - collection of requested TouchScreenButton records.
	 * @throws ServerArchipelException - if something wrong happened.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<TouchScreenButton> getCollection(SelectionCriteria sc) throws ServerArchipelException 
	{
		// Each of the three description subselects added below takes one language parameter, bound
		// at positions 1 to 3, so any selection criteria are bound from position 4. Column order
		// here must match the read order in the loop.
		Connection           con   = Transaction.getConnection();
		PreparedStatement    stmt  = null;
		ResultSet rs               = null;
		ArrayList<TouchScreenButton>    al    = null;
		  
		try
		{
			String sqlStatement = "select A.TOUCHSCREENBUTTON_ID," +
							             "A.TOUCHSCREENPAGE_ID," +
							             "(SELECT T.APPLICATION FROM TOUCHSCREENPAGE T WHERE T.TOUCHSCREENPAGE_ID = A.TOUCHSCREENPAGE_ID), " +
							             "A.ROWNUMBER, A.COLUMNNUMBER, A.COLOR, A.SYSTEMUSER_ID, " +
							             "A.TIMESTAMP, A.PRODUCT_ID, PRODUCT.CODE," + getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT") + ", " +
							             "A.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, " + getCFsDescriptionSubSelect("A.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
							             "A.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, " + getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", " +
							             "REPAIRTYPE_ID, " +
							             "(SELECT RT.CODE FROM REPAIRTYPE RT WHERE RT.REPAIRTYPE_ID = A.REPAIRTYPE_ID), " +
							             "CUSTOMEROWNED " +
				                       " FROM TOUCHSCREENBUTTON A" +
				                       "       LEFT JOIN PRODUCT ON A.PRODUCT_ID = PRODUCT.PRODUCT_ID" +
				                       "       LEFT JOIN SIZEDEFINITION ON A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID" +
				                       "       LEFT JOIN FINISHINGMETHOD ON A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID ";
	
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null )
				sqlStatement = sqlStatement.concat ( "WHERE " + sqlWhere );
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			
			if ( sqlWhere != null )
				doBindVariables(4, stmt, sc);
						
			rs = stmt.executeQuery();
			
			// The fetch size is only a capacity hint for the list, not a row count.
			al = new ArrayList<TouchScreenButton>(rs.getFetchSize());
	
			while ( rs.next() )
			{
			    int idx = 1;
			    
			    // tsb:
				long id = rs.getLong(idx++);	
				TouchScreenButton tsb = new TouchScreenButton(id);
				
				// tsPage:
				long pageID = rs.getLong(idx++);
				// A null page ID still skips the application column, so later reads stay aligned
				// with the select list.
				if (rs. wasNull()) {
				    tsb.setTouchScreenPage(null);
				    idx++;
				} else {
				    tsb.setTouchScreenPage(new TouchScreenPage(pageID));
				    tsb.getTouchScreenPage().setApplicationCode(rs.getInt(idx++));
				}
                    
				// 5 fields:
				tsb.setRowNumber(rs.getInt(idx++));
				tsb.setColumnNumber(rs.getInt(idx++));
				tsb.setColor(rs.getString(idx++));
				tsb.setSystemUserID(rs.getLong(idx++));
				tsb.setTimestamp(rs.getTimestamp(idx++));
				
				// set PRODUCT:
				long productID = rs.getLong(idx++);
				if (rs. wasNull()) {
				    tsb.setProduct(null);
				    // For a null product, skip both the product code and the description so the
				    // next read lands on SIZEDEFINITION_ID.
				    idx += 2; // we have two fields behind Prouct_ID
				} else {
				    Product p = new Product(productID);
				    tsb.setProduct(p);
				    tsb.getProduct().setCode(rs.getString(idx++));
				    // add description in the current language
				    tsb.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				}
				
				// set SIZE DEFINITION:
				long sizeDefinitionID = rs.getLong(idx++);
				if (rs. wasNull()) {
				    tsb.setSizeDefinition(null);
				    idx += 2; // we have two fields behind Size ...._ID
				} else {
				    tsb.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				    tsb.getSizeDefinition().setCode(rs.getString(idx++));
				    // add description in the current language
				    tsb.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				}
				
				// set FINISHING METHOD:
				long finishingMethodID = rs.getLong(idx++);
				if (rs. wasNull()) {
				    tsb.setFinishingMethod(null);
				    idx += 2; // we have two fields behind finishing method ...._ID
				} else {
				    tsb.setFinishingMethod(new FinishingMethod(finishingMethodID));
				    tsb.getFinishingMethod().setCode(rs.getString(idx++));
				    // add description in the current language
				    tsb.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				}
				
				// The repair type is always created here, even when REPAIRTYPE_ID is null; getLong
				// then yields 0.
				tsb.setRepairType(new RepairType(rs.getLong(idx++)));
				tsb.getRepairType().setCode(rs.getString(idx++));
				// CUSTOMEROWNED must not be null here, since equalsIgnoreCase is called on it
				// directly.
				tsb.setCustomerOwned(rs.getString(idx++).equalsIgnoreCase("Y"));
				
				// we need to read all decriptions now:
				ArrayList desc = (ArrayList) (pdDescriptionObject.loadDescList(tsb.getID()));
				tsb.setAllDescriptions(desc);
				
				al.add( tsb );
			}
		}
		catch(SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		} 
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// Null if the query failed before the list was created and the handler did not throw.
		return al;
	}
	
	/**
	 * Reads all objects of specific parent ID from the database.
	 * @param parentID - value of identification number for required parent.
	 * @return Collection.
	 * @throws ServerArchipelException.
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException 
	{
		SelectionCriteria sc = new SelectionCriteria();
		// "touchscreenpage_id" is the only property that getDBColumnByProperty maps, so this
		// filter selects the buttons of one page.
		sc.addCondition("touchscreenpage_id", 1, parentID, 9 );
		return getCollection(sc);
	}
	
	/**
	 * Reads the TouchScreenButton with its descriptions.
	 * @param po - PO object
	 * @throws ServerArchipelException
	 */
	@Override
	public void load(TouchScreenButton po) throws ServerArchipelException    // read in PO here
	{
		int					        index	= 1;
		TouchScreenButton touchscreenbutton   =	(TouchScreenButton) po;
		
		Connection con			  	            = Transaction.getConnection();
		long systemUserID                       = getSysUserID();

		PreparedStatement 	stmt				= null;
		ResultSet 		    rs					= null;

		try {

		    // Five description subselects (product, color, washing process, size definition,
		    // finishing method) take the session language at positions 1 to 5, and the button ID
		    // is bound at position 6.
		    String sqlStatement = "SELECT A.TOUCHSCREENBUTTON_ID, A.TOUCHSCREENPAGE_ID, " +
                        "(SELECT T.APPLICATION FROM TOUCHSCREENPAGE T WHERE T.TOUCHSCREENPAGE_ID = A.TOUCHSCREENPAGE_ID), " +
                        "A.ROWNUMBER, A.COLUMNNUMBER, A.COLOR, A.SYSTEMUSER_ID, A.TIMESTAMP, " +
                        "A.PRODUCT_ID, PRODUCT.CODE, PRODUCT.ACTIVE, " + getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT") + ", " +
                        "       PRODUCT.COLOR_ID, (SELECT C.CODE FROM COLOR C WHERE C.COLOR_ID = PRODUCT.COLOR_ID), " + getCFsDescriptionSubSelect("PRODUCT.COLOR_ID", "COLOR") + ", " +
                        "       PRODUCT.WASHINGPROCESS_ID, WASHINGPROCESS.CODE, " + getCFsDescriptionSubSelect("PRODUCT.WASHINGPROCESS_ID", "WASHINGPROCESS") + ", " +
                        "       WASHINGPROCESS.COLOR, PRODUCT.soilcountmethod, " +
                        "A.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, " + getCFsDescriptionSubSelect("A.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
                        "A.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, " + getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", " +
                        "A.REPAIRTYPE_ID,\n" + 
						"       (SELECT RT.CODE FROM REPAIRTYPE RT WHERE RT.REPAIRTYPE_ID = A.REPAIRTYPE_ID),\n" + 
						"       A.CUSTOMEROWNED " +
                        " FROM TOUCHSCREENBUTTON A " +
					    "	   LEFT JOIN PRODUCT ON A.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                        "    LEFT JOIN WASHINGPROCESS ON WASHINGPROCESS.WASHINGPROCESS_ID = PRODUCT.WASHINGPROCESS_ID " +
					    "		 LEFT JOIN SIZEDEFINITION ON A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
					    "	   LEFT JOIN FINISHINGMETHOD ON A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID " +
                        "	WHERE A.TOUCHSCREENBUTTON_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			//SetVariables per sessionLanguage for POs which are mutlilingual:
			
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, getSession().getCurrentLanguage().getID());
			stmt.setLong(5, getSession().getCurrentLanguage().getID());
			stmt.setLong(6, touchscreenbutton.getID());
		
			index++;
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				// No row for this ID is reported as NO_DATA_FOUND, which is the same code the
				// update path uses for a missing record.
				throw new SQLException ("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
			// Reading starts at column 2 because column 1 is the button ID, which is already
			// known.
			index = 2; // first is touchscreenbutton_id 
			
			// tsPage:
			long pageID = rs.getLong(index++);
			if (rs. wasNull()) {
			    touchscreenbutton.setTouchScreenPage(null);
			    index++;
			} else {
			    touchscreenbutton.setTouchScreenPage(new TouchScreenPage(pageID));
			    touchscreenbutton.getTouchScreenPage().setApplicationCode(rs.getInt(index++));
			}
			
			// 5 fields:
			touchscreenbutton.setRowNumber(rs.getInt(index++));
			touchscreenbutton.setColumnNumber(rs.getInt(index++));
			touchscreenbutton.setColor(rs.getString(index++));
			touchscreenbutton.setSystemUserID(rs.getLong(index++));
			touchscreenbutton.setTimestamp(rs.getTimestamp(index++));
			
			// set PRODUCT:
			long productID = rs.getLong(index++);
			if (rs. wasNull()) {
			    touchscreenbutton.setProduct(null);
			    // For a null product, skip all 11 dependent columns: product code, active flag,
			    // and description; color ID, code and description; washing process ID, code,
			    // description and color; and the soil count method. That lands on
			    // SIZEDEFINITION_ID.
			    index += 11; // we have 11 field behind Prouct_ID
			} else {
			    touchscreenbutton.setProduct(new Product(productID));
		        touchscreenbutton.getProduct().setCode(rs.getString(index++));
		        // PRODUCT.ACTIVE must not be null when a product is present, since
		        // equalsIgnoreCase is called on it directly.
		        touchscreenbutton.getProduct().setActive(rs.getString(index++).equalsIgnoreCase("Y"));
			    // add description in the current language
			    touchscreenbutton.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
			    touchscreenbutton.getProduct().setColor(new Color(rs.getLong(index++)));
			    touchscreenbutton.getProduct().getColor().setCode(rs.getString(index++));
			    touchscreenbutton.getProduct().getColor().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
			    
				touchscreenbutton.getProduct().setWashingProcess(new WashingProcess(rs.getLong(index++)));
		        touchscreenbutton.getProduct().getWashingProcess().setCode(rs.getString(index++));
			    touchscreenbutton.getProduct().getWashingProcess().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
			    touchscreenbutton.getProduct().getWashingProcess().setColor(rs.getString(index++));
			    touchscreenbutton.getProduct().setSoilCountMethod(rs.getInt(index++));
			}
			
			// set SIZE DEFINITION:
			long sizeDefinitionID = rs.getLong(index++);
			if (rs. wasNull()) {
			    touchscreenbutton.setSizeDefinition(null);
			    index += 2; // we have two fields behind Size ...._ID
			} else {
			    touchscreenbutton.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
			    touchscreenbutton.getSizeDefinition().setCode(rs.getString(index++));
			    // add description in the current language
			    touchscreenbutton.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
			}
			
			// set FINISHING METHOD:
			long finishingMethodID = rs.getLong(index++);
			if (rs. wasNull()) {
			    touchscreenbutton.setFinishingMethod(null);
			    index += 2; // we have two fields behind finishing method ...._ID
			} else {
			    touchscreenbutton.setFinishingMethod(new FinishingMethod(finishingMethodID));
			    touchscreenbutton.getFinishingMethod().setCode(rs.getString(index++));
			    // add description in the current language
			    touchscreenbutton.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
			}
			
			// Unlike getCollection, a null REPAIRTYPE_ID leaves the repair type unset instead of
			// creating one with ID 0.
			long idRepair = rs.getLong(index++);
			if (!rs.wasNull()) {
				touchscreenbutton.setRepairType(new RepairType(idRepair));
			}
			String codeRepair = rs.getString(index++);
			if (!rs.wasNull()) {
				// This is reached only when the code is non-null, which requires a repair type to
				// have been set just above.
				touchscreenbutton.getRepairType().setCode(codeRepair);
			}
			
			touchscreenbutton.setCustomerOwned(rs.getString(index++).equalsIgnoreCase("Y"));
			
			// we need to read all decriptions now:
			ArrayList desc = (ArrayList) (pdDescriptionObject.loadDescList(touchscreenbutton.getID()));
			touchscreenbutton.setAllDescriptions(desc);
						
		} 
		catch(SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		} 
	 	finally
		{
	        DbUtils.close(rs, stmt);		
		}
	}
	
	/**
	 * Generic code Store technology: it is the same for all PO classes.
	 * @param stmt - as PreparedStatement type.
	 * @param parentID -long ID value.
	 * @param po - as PO object.
	 * @param sysUserID - as long value.
	 * @param createOperation  - as boolean value.
	 * @return Identification number of PO.
	 * @throws SQLExceptio - if something wrong happened.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
	{
		// Parameter order must follow the insert and update column lists. On create the new ID
		// takes position 1, so every other value moves one place right. On update the ID is bound
		// last, at position 12, for the WHERE clause.
		long id = 0;
		TouchScreenButton touchscreenbutton = (TouchScreenButton) po;
		int index = 1;
		
		if ( createOperation )
		{
			try
			{
	            // A failure to get the next ID is rethrown as an SQLException carrying a localized
	            // message; the original cause is not attached.
	            id = getTableNextID(Transaction.getConnection(), "TOUCHSCREENBUTTON");
			}
			catch(Exception ex)
			{
				throw new SQLException (getResourceBundle().getString("msgFail_to_get_nextID"));
			}
		
			// The ID is set on the object before the insert runs, so descriptions stored below use
			// the same ID.
			touchscreenbutton.setID(id);
            stmt.setLong(1, touchscreenbutton.getID());
            index++;
		}
		
		// code for store:
        stmt.setLong(index, parentID);
        index++;
        stmt.setInt(index++, touchscreenbutton.getRowNumber());
        stmt.setInt(index++, touchscreenbutton.getColumnNumber());

        if ( touchscreenbutton.getProduct() == null )
        	stmt.setNull(index, java.sql.Types.NUMERIC);
        else
        	stmt.setLong(index, touchscreenbutton.getProduct().getID());
        index++;

        if ( touchscreenbutton.getSizeDefinition() == null )
        	stmt.setNull(index, java.sql.Types.NUMERIC);
        else
        	stmt.setLong(index, touchscreenbutton.getSizeDefinition().getID());
        index++;
        	
        if ( touchscreenbutton.getFinishingMethod() == null )
        	stmt.setNull(index, java.sql.Types.NUMERIC);
        else
        	stmt.setLong(index, touchscreenbutton.getFinishingMethod().getID());
        index++;
        	
        stmt.setString(index++, touchscreenbutton.getColor());
        stmt.setLong(index++, sysUserID);
        // The row timestamp is the server time at store, not the value held on the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		
        if (touchscreenbutton.getRepairType() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC); 
        else 
        	stmt .setLong(index ++, touchscreenbutton.getRepairType().getID());
		stmt.setString(index ++,  touchscreenbutton.isCustomerOwned() ? "Y" : "N");

        if (!createOperation)
		{
			// criteria on update
			stmt.setLong(index++, po.getID());
		}
		
        int rows = stmt.executeUpdate();

		// On update, zero affected rows means the record was deleted or changed, so the missing
		// row is reported as NO_DATA_FOUND.
		if (!createOperation && rows == 0) {
		    // no data found = data was modified or deleted.
		    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		id = touchscreenbutton.getID();

		// Descriptions are stored after the main row in both paths, so they need the button ID
		// that was set above.
		pdDescriptionObject.storeDescriptions(id, sysUserID, touchscreenbutton.getAllDescriptions());
		return id;

	}

	/**
	 * Stores new object TouchScreenButton into DB. 
	 * @param stmt - PreparedStatement = SQL sub-statement.
	 * @param parentID - long-identification number of Parent TouchScreenPage Header object in DB.
	 * @param po - PO object = TouchScreenButton.
	 * @param sysUserID - long-user ID.
	 * @return Identification number of newly created entity object TouchScreenButton. 
	 * @throws SQLExceptio - if something wrong happened.
	 */
   @Override
   public long create(PreparedStatement stmt, long parentID, TouchScreenButton po, long sysUserID) throws SQLException
    {
	   return createOrStore(stmt, parentID, po, sysUserID, true);
    }
	
   /**
	 * Stores an existing TouchScreenButton into DB. 
	 * @param stmt - PreparedStatement = SQL sub-statement.
	 * @param parentID - long-identification number of Parent TouchScreenPage Header object in DB.
	 * @param po - PO object = TouchScreenButton.
  	 * @param sysUserID - long-user ID.
	 * @throws SQLExceptio - if something wrong happened.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, TouchScreenButton po, long sysUserID) throws SQLException
    {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }
   
	/**
	 * Returns key attribute of related parent (i.e. parent PO object) for children lines PO objects.
	 * @param po - TouchScreenButton
	 * @return ID of the parent touch screen page.
	 */
	@Override
	public long getParentID(PersistentObject po)
	{
		TouchScreenButton touchscreenbutton = (TouchScreenButton) po;
		// This assumes the button has a page set; getCollection and load can leave it null.
		return touchscreenbutton.getTouchScreenPage().getID();
	}
	
	/**
	 * Returns error message if the PO object not found.
	 * @param po = TouchScreenButton
	 * @return fixed placeholder message.
	 */
	@Override
	public String getErrorMessage(PersistentObject po)
	{
		return "formatted message here";
	}
	
	/**
	 * Returns database table column by object property.
	 * @param property - PO property.
	 * @return database table column.
	 */
	@Override
	public String getDBColumnByProperty(String property) 
	{
		// Only the parent page property is supported; any other name throws.
		if (property.equals("touchscreenpage_id"))
			return "TOUCHSCREENPAGE_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}	
	
	@Override
    public ArrayList getAllForTouchScreenServiceRegistration(long tsPageID, long customerID, SelectionCriteria sc) throws ServerArchipelException
    {
            Connection con	               								= Transaction.getConnection();
            PreparedStatement stmt   								    = null;
            ResultSet   rs             								    = null;
            ArrayList<TouchScreenButton> al                             = null;

	      try
		  {
            Boolean customerOwned = null;
            if (sc != null) {
                // The CUSTOMEROWNED condition is removed from the criteria and applied in Java
                // after loading. This changes the caller's criteria object.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMEROWNED");
                if (co != null) {
                    customerOwned = (Boolean) co.value;
                    sc.removeCondition(co);
                }
            }
			String sqlStatement = "SELECT c.variableservices FROM customer c WHERE c.customer_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			rs = stmt.executeQuery();
			// An unknown customer counts as variable-services value 0, which omits the price-check
			// column.
			int custVarServices = rs.next() ? rs.getInt(1) : 0;
			DbUtils.close(rs, stmt);
			Date cDate = new Date(System.currentTimeMillis());
			
			// Result columns are the button ID, the repair type fields, minActId and then, only
			// when variableservices is 2, the COALESCE price check. The reads in the loop depend
			// on this order.
			sqlStatement = "SELECT a.touchscreenbutton_id \n" + 
					"       , " + getGenericTableFields("rt", RepairType.class) + " \n" + 
					"       , (select MIN(ca.invoicebusinessunit_id) from customeractivities ca where ca.customer_id = ? and ca.activity_id = rt.activity_id) minActId \n" + 
					(custVarServices == 2 ? "       , COALESCE (\n" + 
					"           (\n" + 
					"             select MIN(crp.repairtype_id) from customerrepairprice crp where crp.customer_id = ? and crp.repairtype_id = a.repairtype_id and crp.startdate <= ?\n" + 
					"           ) ,\n" + 
					"           (\n" + 
					"             select MIN(grp.repairtype_id) from PriceListPerCustomer plc, generalrepairprice grp\n" + 
					"             where plc.customer_id = ? and plc.dateactive <= ? and plc.dateinactive > ? \n" + 
					"             and plc.generalpricelist_id = grp.generalpricelist_id and grp.repairtype_id = a.repairtype_id and grp.startdate <= ?\n" + 
					"           )\n" + 
					"        )" : " ") + 
					"FROM touchscreenbutton a, repairtype rt \n" + 
					"WHERE a.touchscreenpage_id = ? \n" + 
					"      AND a.repairtype_id = rt.repairtype_id \n" + 
					"ORDER BY a.rownumber, a.ColumnNumber ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, customerID);
			// Binding order for variableservices 2: customer and date for customerrepairprice,
			// then customer and three dates for the price list. The page ID always comes last.
			if ( custVarServices == 2 )
			{
				stmt.setLong(idx++, customerID);
				stmt.setDate(idx++, cDate);
				stmt.setLong(idx++, customerID);
				stmt.setDate(idx++, cDate);
				stmt.setDate(idx++, cDate);
				stmt.setDate(idx++, cDate);
			}
			stmt.setLong(idx++, tsPageID);

			rs = stmt.executeQuery();
	                         	            
			al = new ArrayList<>(rs.getFetchSize()); 
	
			while ( rs.next() )
			{		
				 idx = 1;
				 TouchScreenButton tsb = new TouchScreenButton(rs.getLong(idx++));
				 // Each row triggers a full load of the button, with one extra query per button.
				 load(tsb);
				 // set repair type code and other fields
                 idx = pdRepairType.readDataIntoObject(rs, tsb.getRepairType(), idx);
                 // minActId column
                 long id = rs.getLong(idx++);
                 // With no invoicing business unit for the activity, the button is deactivated.
                 // Otherwise that unit ID is stored in the finishing method slot.
                 if (rs.wasNull()) {
                     tsb.setActive(false); // temporary active=false, the best would be an IllegalException
                 } else {
                     tsb.setFinishingMethod(new FinishingMethod(id));
                 }
                 // When a customer-owned filter was given, a button stays active only if its flag
                 // matches the filter.
                 if ( tsb.isActive() && customerOwned != null) {
            	        tsb.setActive(customerOwned.booleanValue() ? tsb.isCustomerOwned() : !tsb.isCustomerOwned());
                 }
                 // With variableservices 2, a null price check means no customer or general repair
                 // price applies, so the button is deactivated.
                 if (tsb.isActive() && custVarServices == 2) {
                     id = rs.getLong(idx++);
                     if (rs.wasNull()) {
                         tsb.setActive(false); // temporary active=false, the best would be an IllegalException
                     }
                 }
				 al.add(tsb);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} 
		finally
		{
			DbUtils.close(rs, stmt);		
		}
		return al;
    	
    }
    
    @Override
    public ArrayList getAllForTouchScreen(long tsPageID, long customerID, boolean excludeSales, boolean allProductsSetting, int mode) throws ServerArchipelException
    {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<TouchScreenButton> al = null;
        boolean allProducts = true;
        String orderByClause = "";
        
        // Rows times columns greater than zero means a fixed grid size is configured. That changes
        // the sort order and drops inactive buttons. For example, 4 rows by 5 columns gives 20.
        int tsRows = AppServer.getIntSettingValue("TOUCHSCREENBUTTONSROW");
        int tsCols = AppServer.getIntSettingValue("TOUCHSCREENBUTTONSCOLUMN");
        // Mode 4 always restricts buttons to the customer's product list. Mode 5 does so when a
        // grid size is set, and otherwise follows the setting passed in.
        if (mode == 4) { // boarding
            allProducts = false;
        } else if (mode == 5){
            allProducts = (tsRows * tsCols > 0) ? false : allProductsSetting;
        } else if (customerID > 0l) {
            // With no customer (ID 0 or less) in other modes, all products stay allowed.
            allProducts = pdCustomer.isCustomerAcceptAllProducts(customerID);
        }
        
        try
        {
            // Inner joins keep only buttons whose product and finishing method are both active,
            // and whose size and finishing method are valid for that product.
            String sqlStatement = "select a.touchscreenbutton_id " +
            		              "from touchscreenbutton a , product p, productsize ps, productfinishingmethod pf, finishingmethod f " + 
            		              "where a.touchscreenpage_id = ? and a.product_id = p.product_id and p.active = 'Y' " +
            		              "and ps.product_id = p.product_id and ps.sizedefinition_id = a.sizedefinition_id " + 
                                  "and pf.product_id = p.product_id and pf.finishingmethod_id = a.finishingmethod_id " + 
            		              "and a.finishingmethod_id = f.finishingmethod_id and f.active = 'Y' ";

            if (excludeSales) {
                    sqlStatement += "and p.typeofmerchandise <> " + 3;
            }
            orderByClause = (tsRows * tsCols > 0) ? " order by p.productgroup_id, p.code, p.sizetype_id " : " order by a.rownumber, a.ColumnNumber ";
            stmt = con.prepareStatement(sqlStatement + orderByClause);
            stmt.setLong(1, tsPageID);
            
            rs = stmt.executeQuery();

            al = new ArrayList<>(rs.getFetchSize());

            while (rs.next())
            {
               long id = rs.getLong(1);
               TouchScreenButton tsb = new TouchScreenButton(id);
               load(tsb);
               if (!allProducts) {
                     // Product, size definition and finishing method are assumed non-null here,
                     // which the inner joins guarantee.
                     ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(null, customerID, tsb.getProduct().getID(), tsb.getSizeDefinition().getID(), tsb.getFinishingMethod().getID());
                     // In mode 5, a product-list entry must also use soil count method 1 and be
                     // active today; otherwise the button is deactivated.
                     if (plpc == null || (mode == 5 && (plpc.getSoilCountMethod() != 1 || !plpc.isActive(new Date(System.currentTimeMillis()))))) {
                        tsb.setActive(false);
                     }
               } 
               // Without a configured grid, inactive buttons are still returned so that layout
               // positions are kept.
               if ((tsRows * tsCols != 0) && !tsb.isActive()) {
                       continue;
               }
               al.add(tsb);
            }
        }
        catch(Exception e)
        {
                ExceptionHandlerServer.handle(e);
        } 
        finally
        {
                DbUtils.close(rs, stmt);		
        }
        return al;
    	
    }
	
}
