/*
 * Reads and writes cart rows and the records tied to them: the cart's plant, cart type, status,
 * last workstation, sterilization run, cleanroom batch, unique-ID row and the packs linked to it.
 * Single-row persistence uses the inherited statement texts set in the constructor. createOrStore
 * binds CART columns in their table order, loadInfo reads them back as ID-only objects, and
 * loadDetails then loads each referenced object. On a store, createOrStore puts a copy of the cart
 * in the session variable "oldCartUniqueID", and actionsAfterStorePO uses it to choose between
 * updating and creating the unique-ID row. The other methods run their own SQL on the connection
 * from Transaction.getConnection, moving carts between statuses of type CA or attaching and
 * detaching them, and pass exceptions to ExceptionHandlerServer.
 */
package obvatia.dal.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.ors.Cart;
import obvatia.bl.ors.CartInfo;
import obvatia.bl.ors.CartType;
import obvatia.bl.ors.CartUniqueID;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.VUPCartCurrentContents;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Most workflow methods find the status to write by type CA and a code, through
 * AppServer.getStatusID, a query on STATUS, or pdStatus. updateCartForSterilizationRun instead
 * takes a status ID from its caller.
 */
@Repository
public final class PDCart extends PersistenceDelegate<Cart> implements IPDCart
{
	/**
	 * Used only by unload, to turn the status with type CA and code 10 into its ID.
	 */
	private IPDStatus pdStatus;
	
	/**
	 * Used only by getCartByIDCodeOrNumberCheck, to ask whether the pack from a cart's latest
	 * sterilization has cooled down.
	 */
	private IPDProductORPack pdProductORPack;
	
	
	/**
	 * Fills the inherited statement texts. Each placeholder order must stay in step with
	 * createOrStore for insert and update, and with loadInfo for the single-row select; delete and
	 * lock take only the CART_ID.
	 */
	public PDCart()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	
	/**
	 * Lists carts with their plant, cart type, status, last workstation and unique ID, filtered by
	 * the selection criteria appended after the fixed joins. Cart type, plant and status are
	 * inner-joined, so a cart lacking any of them is not listed. The unique-ID and workstation
	 * joins are outer and may yield nulls. Each row becomes one Cart, and a sterilization run
	 * found on the row is loaded in full with genericLoad, one extra load per such cart.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try
		{			
			String sqlStatement =
			"select C.CART_ID, "+
			" C.PLANT_ID, P.CODE, P.NAME, C.CARTNUMBER, "+
			" CUID.PRIMARYID, C.CARTTYPE_ID, CT.CODE, CT.CATEGORY,"+
			PersistenceDelegate.getCFsDescriptionSubSelect("CT.CARTTYPE_ID", "CARTTYPE") +
			", CT.FACTORYDESCRIPTION , CT.CATEGORY, C.STATUS_ID, ST.CODE, "+
			PersistenceDelegate.getCFsDescriptionSubSelect("ST.STATUS_ID", "STATUS") +
			", C.LASTUSEDTIMESTAMP, "+
			" C.LASTWORKSTATION_ID, W.CODE, W.DESCRIPTION, C.STERILIZATIONRUN_ID, "+
			" C.SYSTEMUSER_ID, C.TIMESTAMP from CART C "+
			" LEFT OUTER JOIN  CARTUNIQUEID CUID ON C.CART_ID= CUID.CART_ID "+
			" LEFT OUTER JOIN WORKSTATION W ON C.LASTWORKSTATION_ID = W.WORKSTATION_ID, "+
			" CARTTYPE CT, PLANT P, STATUS ST "+
			" where C.CARTTYPE_ID = CT.CARTTYPE_ID "+
			" AND P.PLANT_ID = C.PLANT_ID "+
			" AND ST.STATUS_ID = C.STATUS_ID ";
			
			// When getSQLWhere returns null, no extra AND term is added and no criteria are bound.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			
			// The language ID is bound twice, once for each description sub-select, because both
			// sit in the select list ahead of any criteria placeholder. Criteria binding therefore
			// starts at position 3.
			long languageID = getSession().getCurrentLanguage().getID();
			int i = 1;
			stmt.setLong(i++, languageID);
			stmt.setLong(i++, languageID);
			if(sqlWhere != null)
			{
				doBindVariables(i, stmt, sc);
			}
			
			rs = stmt.executeQuery();
			// The fetch size only seeds the list's capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next())
			{						
				// Column 1 is the cart ID. Reading resumes at column 2, the plant ID, which is why
				// index is raised once before the first read.
				long id = rs.getLong(1);
				int index=1;
				index++;                
				Cart cart = new Cart(id);
				long idPlant = rs.getLong(index++);
				// With no plant ID the code and name columns are skipped, moving index from 3 to
				// 5, so the cart number is still read from column 5.
				if(rs.wasNull())
				{
					cart.setPlant(null);
					index+=2;
				}
				else
				{
					cart.setPlant(new Plant(idPlant));
					cart.getPlant().setCode(rs.getString(index++));
					DescriptionObject descObj = new DescriptionObject('X', new Language(languageID), rs.getString(index++) );
					cart.getPlant().addDescription(descObj);
				}
				cart.setCartNumber(rs.getInt(index++));
				
				// A unique-ID object is attached in every case, keyed by the cart ID. Its primary
				// ID is null when the outer join finds no CARTUNIQUEID row.
				cart.setCartUniqueID(new CartUniqueID(id));
				cart.getCartUniqueID().setPrimaryID(rs.getString(index++));
				
				// Cart type columns come in this order: ID, code, category, description, factory
				// description and category again. The later byte read of category is the value the
				// cart type keeps.
				long idcartType = rs.getLong(index++);
				if(rs.wasNull())
				{
					cart.setCartType(null);
					index+=4;
				}
				else
				{
					cart.setCartType(new CartType(idcartType));
					cart.getCartType().setCode(rs.getString(index++));
					cart.getCartType().setCategory(rs.getInt(index++));
					String desc = rs.getString(index++);
					if(desc!=null) {//desc can be null if there is no attached description for this cart type
						DescriptionObject descObj = new DescriptionObject ('X', new Language(languageID), desc);
						cart.getCartType().addDescription(descObj);
					}
					cart.getCartType().setFactoryDescription(rs.getString(index++));
					cart.getCartType().setCategory(rs.getByte(index++));
				}
				
				// Status columns are the ID, the code and the description in the session language.
				// A null ID skips the two that follow.
				long idStatus = rs.getLong(index++);
				if(rs.wasNull())
				{
					cart.setStatus(null);
					index+=2;
				}
				else
				{
					cart.setStatus(new Status(idStatus));
					cart.getStatus().setCode(rs.getString(index++));
					DescriptionObject descObj = new DescriptionObject ('X', new Language(languageID), rs.getString(index++));
					cart.getStatus().addDescription(descObj);
				}
				
				Timestamp lastUsedTimestamp = rs.getTimestamp(index++);
				if(rs.wasNull())
				{
					cart.setLastUsedTimeStamp(null);
				}
				else
				{
					cart.setLastUsedTimeStamp(lastUsedTimestamp);
				}
					
				// The workstation comes from an outer join, so a null ID does occur. Its code and
				// description are then skipped so that the run ID is still read at the next
				// position.
				long idWorkstation = rs.getLong(index++);
				if(rs.wasNull())
				{
					cart.setLastWorkstation(null);
					index+=2;
				}
				else
				{
					cart.setLastWorkstation(new Workstation (idWorkstation));
					cart.getLastWorkstation().setCode(rs.getString(index++));
					cart.getLastWorkstation().setDescription(rs.getString(index++));
				}
				
				// Unlike the other references, the run is loaded completely here, not left as an
				// ID-only object.
				long idSterilizationRun = rs.getLong(index++);
				if(!rs.wasNull())
				{
					SterilizationRun sr = new SterilizationRun();
					sr.setID(idSterilizationRun);
					genericLoad(sr);
					cart.setSterilizationRun(sr);
				}
				
				cart.setSystemUserID(rs.getLong(index++));
				
				cart.setTimestamp(rs.getTimestamp(index++));
				
				al.add(cart);
			}
		}
		catch(Exception e)
		{
			// If the handler returns instead of throwing, the caller gets the rows collected so
			// far. The result is null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			// Only the result set and statement are closed; the connection from
			// Transaction.getConnection stays open.
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}
	
	/**
	 * Fills an existing cart from the single-row select of getSQLSelectOneRecord, binding only the
	 * cart ID. Plant, cart type, status and workstation become objects carrying just their ID, or
	 * null for a null column. Sterilization run and cleanroom batch are set only when their column
	 * is non-null. loadDetails fills these objects in later.
	 */
	public void loadInfo(PreparedStatement stmt, Cart po) throws Exception
	{
		ResultSet rs = null;
		try
		{
			int index = 1;
			
			Cart cart = (Cart) po;
			
			stmt.setLong(1, cart.getID());
			
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND, the
			// same way createOrStore reports an update that touched no row.
			if (!rs.next())
			{
				throw(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
			}
			// Column 1 holds the cart ID the object already has, so reading starts at 2: plant 2,
			// number 3, type 4, status 5, last used 6, workstation 7, run 8, user 9, timestamp 10,
			// cleanroom batch 11.
			index=2;
			
			long idPlant = rs.getLong(index++);
			if(rs.wasNull())
				cart.setPlant(null);
			else
				cart.setPlant(new Plant(idPlant));
			
			cart.setCartNumber(rs.getInt(index++));
			
			long idcartType = rs.getLong(index++);
			if(rs.wasNull())
			{
				cart.setCartType(null);
			}
			else
			{
				cart.setCartType(new CartType(idcartType));
			}
			
			long idStatus = rs.getLong(index++);
			if(rs.wasNull())
				cart.setStatus(null);
			else
				cart.setStatus(new Status(idStatus));
			
			// The timestamp column is always read, so later columns keep their positions.
			Timestamp lastUsedTimestamp = rs.getTimestamp(index++);
			if(rs.wasNull())
				cart.setLastUsedTimeStamp(null);
			else
				cart.setLastUsedTimeStamp(lastUsedTimestamp);
			
			long idWorkstation = rs.getLong(index++);
			if(rs.wasNull())
				cart.setLastWorkstation(null);
			else
				cart.setLastWorkstation(new Workstation (idWorkstation));
			
			long idSterilizationRun = rs.getLong(index++);
			// When the column is null the cart's current run is left as it was.
			if(!rs.wasNull())
			{
				SterilizationRun sr = new SterilizationRun();
				sr.setID(idSterilizationRun);
				cart.setSterilizationRun(sr);				
			}
			
			cart.setSystemUserID(rs.getLong(index++));
		
			cart.setTimestamp(rs.getTimestamp(index++));
			
			// Column 11 is the last in the select. As with the run, a null column leaves the
			// cart's current batch untouched.
			long idCleanroomBatch = rs.getLong(index++);
			if(!rs.wasNull())
			{
				CleanroomBatch cb = new CleanroomBatch();
				cb.setID(idCleanroomBatch);
				cart.setCleanroomBatch(cb);
			}
		}
		finally
		{
			if(rs!=null)
				rs.close();
		}
	}
	
	/**
	 * Replaces the ID-only references left by loadInfo with loaded objects, skipping any that are
	 * null; the plant is not reloaded. A failed unique-ID load is not an error, and the cart then
	 * ends up with no unique ID. The new unique-ID object is assigned only at the end, after the
	 * other loads have run.
	 */
	public void loadDetails(Cart po) throws ServerArchipelException
	{
		Cart cart = (Cart)po;
		if(cart.getStatus() != null)
			genericLoadInfo(cart.getStatus());
		
		if(cart.getCartType() != null)
			genericLoadInfo(cart.getCartType());
		
		if(cart.getLastWorkstation() != null)
			genericLoadInfo(cart.getLastWorkstation());
		
		CartUniqueID cartUniqueID = new CartUniqueID(cart.getID());
		try
		{
			genericLoadInfo(cartUniqueID, false);
		}
		catch(Exception e)
		{
			cartUniqueID = null;
		}
		
		if(cart.getSterilizationRun() != null)
			genericLoadInfo(cart.getSterilizationRun());
		
		if(cart.getCleanroomBatch() != null)
			genericLoadInfo(cart.getCleanroomBatch());
		
		cart.setCartUniqueID(cartUniqueID);
	}
	
	/**
	 * A cart carrying a unique ID also gets its CARTUNIQUEID row created. A cart without one
	 * creates none.
	 */
	protected void actionsAfterCreatePO(Cart obj)  throws ServerArchipelException
	{
		if (obj.getCartUniqueID()!= null){
			genericCreate( obj.getCartUniqueID() );
		}
	}
	
	/**
	 * The session copy only decides which path is taken; none of its fields are read.
	 */
	protected void actionsAfterStorePO(Cart obj)  throws ServerArchipelException
	{
		Cart cart = (Cart) obj;
		if(cart.getCartUniqueID() != null)
		{
			// The copy is saved by createOrStore before an update. If it exists and the unique-id
			// row can be loaded, that row is updated; otherwise a new one is created.
			Cart  oldCartUniqueID = (Cart) getSessionVariable("oldCartUniqueID", null);
			if(oldCartUniqueID == null)
			{
				genericCreate( cart.getCartUniqueID() );
			}
			else
			{
				// Loading the stored row writes its primary ID into the object. The value the
				// caller set is therefore saved first and put back before the store or create.
				String newID = cart.getCartUniqueID().getPrimaryID();
				boolean exists = true;
				try
				{
					genericLoadInfo(cart.getCartUniqueID(), false);
				}
				catch(Exception e)
				{
					exists = false;
				}
				cart.getCartUniqueID().setPrimaryID(newID);
				if(exists)
					genericStore( cart.getCartUniqueID() );
				else
					genericCreate( cart.getCartUniqueID() );
			}
		}
	}
	
	/**
	 * Binds and runs the insert when createOperation is true, otherwise the update. For a create,
	 * a new ID from getTableNextID is put on the cart and bound at position 1, so the data columns
	 * start at 2: ID 1, plant 2, and so on up to cleanroom batch 11. For a store the same columns
	 * start at 1 (plant 1 up to cleanroom batch 10) and CART_ID is bound at 11 for the WHERE.
	 * Returns the new ID, or 0 for a store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		
		Cart cart = (Cart) po;
		
		if(createOperation)
		{
			try
			{
				id = getTableNextID(Transaction.getConnection(), "CART");
			}
			catch(Exception ex)
			{
				// A failure getting the next ID is replaced by an SQLException whose text comes
				// from the resource bundle.
				throw(new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")));
			}
			cart.setID(id);
			
			stmt.setLong(1, cart.getID());
			index++;
		}
		else
		{
			// Saved before binding so that actionsAfterStorePO can tell a store is under way.
			setSessionVariable("oldCartUniqueID", cart.makeCopy());
		}
		
		// The plant comes from the session's current business unit, not from the cart, so saving
		// writes the caller's plant into the row.
		stmt.setLong(index, getSession().getCurrentBusinessUnit().getPlant().getID()); 	index++;
		stmt.setLong(index++, cart.getCartNumber());
		// Cart type and status must be set, since no null branch exists for them.
		stmt.setLong(index++, cart.getCartType().getID());
		stmt.setLong(index++, cart.getStatus().getID());
		stmt.setTimestamp(index++, cart.getLastUsedTimeStamp());
		
		// Optional references are written as NUMERIC NULL when absent.
		if(cart.getLastWorkstation() != null)
			stmt.setLong(index++, cart.getLastWorkstation().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		
		if(cart.getSterilizationRun() != null)
			stmt.setLong(index++, cart.getSterilizationRun().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		
		
		// The user ID and the current time are written on every create and store; they are the
		// same two columns the lock statement reads.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		
		if(cart.getCleanroomBatch()!=null)
			stmt.setLong(index++, cart.getCleanroomBatch().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		
		
		// Only a store has this trailing bind; it fills the WHERE CART_ID placeholder.
		if (!createOperation)
		{
			stmt.setLong(index++, po.getID());
		}
		
		int rows = stmt.executeUpdate();
		// An update that touched no row means no cart has that ID, and it is reported as
		// NO_DATA_FOUND. Inserts are not checked.
		if(!createOperation && rows == 0)
		{
			throw(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		return id;
	}

	public long create(PreparedStatement stmt, Cart po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}
	
	public void store(PreparedStatement stmt, Cart po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * The column order here fixes the read positions in loadInfo. Adding a column means adjusting
	 * the indexes there.
	 */
	private static String getSQLSelectOneRecord()
	{
		return "select CART_ID, PLANT_ID, CARTNUMBER, CARTTYPE_ID, STATUS_ID, LASTUSEDTIMESTAMP, LASTWORKSTATION_ID, STERILIZATIONRUN_ID, SYSTEMUSER_ID, TIMESTAMP, CLEANROOMBATCH_ID from CART where CART_ID = ?";
	}
	
	/**
	 * The column order matches the binds of createOrStore's create path. The count passed to
	 * getParams equals the eleven listed columns.
	 */
	private static String getSQLInsert()
	{
		return "insert into CART (CART_ID, PLANT_ID, CARTNUMBER, CARTTYPE_ID,  STATUS_ID, LASTUSEDTIMESTAMP, LASTWORKSTATION_ID, STERILIZATIONRUN_ID , SYSTEMUSER_ID, TIMESTAMP,CLEANROOMBATCH_ID ) values ( " + getParams(11) + " )";
	}
	private static String getSQLUpdate()
	{
		// The SET columns follow the insert order without CART_ID, which moves to the WHERE
		// clause, matching createOrStore's store path.
		return "update CART set PLANT_ID = ?, CARTNUMBER = ?, CARTTYPE_ID = ?,  STATUS_ID = ?, LASTUSEDTIMESTAMP = ?, LASTWORKSTATION_ID = ?, STERILIZATIONRUN_ID = ? ,SYSTEMUSER_ID = ?, TIMESTAMP = ?, CLEANROOMBATCH_ID = ?   where CART_ID = ? ";
	}
	
	private static String getSQLDelete()
	{
		return "delete from CART where CART_ID = ? ";
	}
	
	/**
	 * Locks the cart row until the transaction ends and returns the user and time columns written
	 * on each save.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return "select SYSTEMUSER_ID, TIMESTAMP from CART where CART_ID = ? for update ";
	}
	
	
	/**
	 * Translates a property name into the SQL expression it stands for, matched case-sensitively
	 * with equals. The first names use the aliases of getCollection (C, CUID, ST, W, CT).
	 * ProductCode through LoadEmployeeName use those of getCurrentContents (vup, p, tt, s, e1 to
	 * e3), including select-list aliases such as pDesc, so each expression resolves only inside
	 * the query that defines it. An unknown name throws IllegalArgumentException.
	 */
	public String getDBColumnByProperty(String propertyName)
	{
		if(propertyName.equals("plant"))
			return "C.PLANT_ID";
		else
			if(propertyName.equals("cartNumber"))
				return "C.CARTNUMBER";
			else if (propertyName.equals("cartUniqueID"))
				return "CUID.PRIMARYID";
		else if(propertyName.equals("status"))
		{
			// Status, workstation and cart type are matched by code, not by ID. Use carttype_id or
			// plant when the ID column is needed.
			return "ST.CODE";
		}
		else if (propertyName.equals("lastusedtimestamp"))
		{
			return "C.LASTUSEDTIMESTAMP";
		}
		else if(propertyName.equals("lastworkstation"))
		{
			return "W.CODE";
		}
		else if (propertyName.equals("lastworkstationDesc"))
		{
			return "W.DESCRIPTION";
		}
		else if(propertyName.equals("carttype"))
		{
			return "CT.CODE";
		}
		else if(propertyName.equals("sterilizationRun"))
		{
			return "C.STERILIZATIONRUN_ID";
		}
		else if(propertyName.equals("ProductCode"))
		{
			return "p.code";
		}
		else if(propertyName.equals("ProductDescription"))
		{
			return "pDesc";
		}
		else if(propertyName.equals("PrimaryID"))
		{
			return "vup.primaryid";
		}
		else if(propertyName.equals("TreatmentCode"))
		{
			return "tt.code";
		}
		else if(propertyName.equals("TreatmentDescription"))
		{
			return "ttDesc";
		}
		else if(propertyName.equals("SizeCode"))
		{
			return "s.code";
		}
		else if(propertyName.equals("SizeDescription"))
		{
			return "sDesc";
		}
		else if(propertyName.equals("ExpirationDate"))
		{
			return "vup.expirationdate";
		}
		else if(propertyName.equals("StockExpirationDate"))
		{
			return "vup.stockexpirationdate";
		}
		else if(propertyName.equals("CreationTimestamp"))
		{
			return "vup.creationtimestamp";
		}
		else if(propertyName.equals("CreationEmployeeNumber"))
		{
			return "e1.employeenumber";
		}
		else if(propertyName.equals("CreationEmployeeName"))
		{
			return "e1.name";
		}
		else if(propertyName.equals("AssembleTimestamp"))
		{
			return "vup.assembletimestamp";
		}
		else if(propertyName.equals("AssembleEmployeeNumber"))
		{
			return "e2.employeenumber";
		}
		else if(propertyName.equals("AssembleEmployeeName"))
		{
			return "e2.name";
		}
		else if(propertyName.equals("LoadTimestamp"))
		{
			return "vup.loadtimestamp";
		}
		else if(propertyName.equals("LoadEmployeeNumber"))
		{
			return "e3.employeenumber";
		}
		else if(propertyName.equals("LoadEmployeeName"))
		{
			return "e3.name";
		}
		else if(propertyName.equals("carttype_id")) {
			return "C.CARTTYPE_ID";
		}
		else if(propertyName.equals("carttypeCategory")) {
			return "CT.CATEGORY";
		}
		else if(propertyName.equals("cleanroomBatch")) {
			return "C.CLEANROOMBATCH_ID";
		}
		
		else 
			throw(new IllegalArgumentException("Wrong property : "+propertyName));
	}
	
	
	/**
	 * Lists the packs linked to one cart through UNIQUEORPACKCART. Each row carries product,
	 * treatment type and size descriptions in the session language, plus the creating, assembling
	 * and loading employees. Outer joins keep a pack whose product, size, treatment type or
	 * employees are missing. Each of these is therefore read with a null check that also skips its
	 * trailing columns.
	 */
	public ArrayList getCurrentContents(SelectionCriteria sc, long cart_id) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;		
		
		long languageID = getSession().getCurrentLanguage().getID();
		try
		{			
			String sqlStatement =
			
			   " select vup.uniqueitem_id, "+
				"vup.product_id, p.code, (select pld.description from product_link_desc pld where pld.product_link_id = p.product_id and pld.language_id = ?) pDesc, "+
				"vup.primaryid, "+
				"vup.treatmenttype_id, tt.code, (select ttd.description from treatmenttype_desc ttd where ttd.treatmenttype_id = tt.treatmenttype_id and ttd.language_id = ?) ttDesc, "+ 
				"vup.sizedefinition_id, s.code, (select sld.description from sizedefinition_link_desc sld where sld.sizedefinition_link_id = s.sizedefinition_id and sld.language_id = ?) sDesc, "+
				"vup.expirationdate, vup.stockexpirationdate,  "+
				"vup.creationtimestamp, vup.creationemployee_id, e1.employeenumber, e1.name,  "+
				"vup.assembletimestamp, vup.assembleemployee_id, e2.employeenumber, e2.name, "+
				"vup.loadtimestamp, vup.loademployee_id, e3.employeenumber, e3.name, upc.timestamp, upc.systemuser_id "+
				"from v_uniqueorpack vup "+
				"left outer join product p on vup.product_id = p.product_id "+
				"left outer join sizedefinition s on vup.sizedefinition_id = s.sizedefinition_id "+
				"left outer join treatmenttype tt on vup.treatmenttype_id = tt.treatmenttype_id "+
				"left outer join employee e1 on vup.creationemployee_id = e1.employee_id "+
				"left outer join employee e2 on vup.assembleemployee_id = e2.employee_id "+
				"left outer join employee e3 on vup.loademployee_id = e3.employee_id "+
				", uniqueorpackcart upc "+
				"where vup.uniqueitem_id = upc.uniqueitem_id and upc.cart_id= ?";
			
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			
			// Binds follow the placeholder order in the text: three language IDs for the three
			// description sub-selects, then the cart ID, then criteria from position 5.
			int i = 1;
			stmt.setLong(i++, languageID);
			stmt.setLong(i++, languageID);
			stmt.setLong(i++, languageID);
			
			stmt.setLong(i++, cart_id);
			if(sqlWhere != null)
			{
				doBindVariables(i, stmt, sc);
			}
			
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while(rs.next())
			{	
				// Column 1 is the pack ID, so reading continues at 2.
				VUPCartCurrentContents vupCartCurrentContents = new VUPCartCurrentContents(rs.getLong(1));
				int index=2;
												
				long idProduct = rs.getLong(index++);
				if(rs.wasNull())
					vupCartCurrentContents.setProduct(null);
				else
					vupCartCurrentContents.setProduct(new Product (idProduct));
				// With no product, the code and description columns are skipped one at a time,
				// moving index from 3 to 4 to 5. The primary ID is read from column 5 either way.
				if(vupCartCurrentContents.getProduct() != null)
					vupCartCurrentContents.getProduct().setCode(rs.getString(index++));
				else
					index++;
				if(vupCartCurrentContents.getProduct() != null)
				{
					DescriptionObject dobj = new DescriptionObject();
					dobj.setLanguage(new Language(languageID));
					dobj.setDescription(rs.getString(index++));
					vupCartCurrentContents.getProduct().addDescription(dobj);					
				}
				else
					index++;
				
				vupCartCurrentContents.setPrimaryID(rs.getString(index++));
				
				long idTreatmentType = rs.getLong(index++);
				if(rs.wasNull())
					vupCartCurrentContents.setTreatmentType(null);
				else
					vupCartCurrentContents.setTreatmentType(new TreatmentType (idTreatmentType));
				// Treatment type and size use the same pattern: ID, code and description, with one
				// skip per column when the ID is null.
				if(vupCartCurrentContents.getTreatmentType() != null)
					vupCartCurrentContents.getTreatmentType().setCode(rs.getString(index++));
				else
					index++;
				if(vupCartCurrentContents.getTreatmentType() != null)
				{
					DescriptionObject dobj = new DescriptionObject();
					dobj.setLanguage(new Language(languageID));
					dobj.setDescription(rs.getString(index++));
					vupCartCurrentContents.getTreatmentType().addDescription(dobj);					
				}
				else
					index++;
				
				long idSize = rs.getLong(index++);
				if(rs.wasNull())
					vupCartCurrentContents.setSizeDef(null);
				else
					vupCartCurrentContents.setSizeDef(new SizeDefinition (idSize));
				if(vupCartCurrentContents.getSizeDef() != null)
					vupCartCurrentContents.getSizeDef().setCode(rs.getString(index++));
				else
					index++;
				if(vupCartCurrentContents.getSizeDef() != null)
				{
					DescriptionObject dobj = new DescriptionObject();
					dobj.setLanguage(new Language(languageID));
					dobj.setDescription(rs.getString(index++));
					vupCartCurrentContents.getSizeDef().addDescription(dobj);					
				}
				else
					index++;
				// The two expiration values are read as dates, the timestamps as timestamps.
				vupCartCurrentContents.setExpirationDate(rs.getDate(index++));
				vupCartCurrentContents.setStockExpirationDate(rs.getDate(index++));
				
				vupCartCurrentContents.setCreationTimestamp(rs.getTimestamp(index++));				
				long idEmployee = rs.getLong(index++);
				if(rs.wasNull())
					vupCartCurrentContents.setCreationEmployee(null);
				else
					vupCartCurrentContents.setCreationEmployee(new Employee (idEmployee));
				// With no creation employee, the number and name columns are skipped, so the
				// later reads in this row keep their positions.
				if(vupCartCurrentContents.getCreationEmployee() != null)
				{
					vupCartCurrentContents.getCreationEmployee().setEmployeeNumber(rs.getInt(index++));
					vupCartCurrentContents.getCreationEmployee().setName(rs.getString(index++));
				}
				else
					index+=2;
					
				vupCartCurrentContents.setAssembleTimestamp(rs.getTimestamp(index++));
				idEmployee = rs.getLong(index++);
				if(rs.wasNull())
					vupCartCurrentContents.setAssembleEmployee(null);
				else
					vupCartCurrentContents.setAssembleEmployee(new Employee (idEmployee));
				if(vupCartCurrentContents.getAssembleEmployee() != null)
				{
					vupCartCurrentContents.getAssembleEmployee().setEmployeeNumber(rs.getInt(index++));
					vupCartCurrentContents.getAssembleEmployee().setName(rs.getString(index++));
				}
				else
					index+=2;
					
				vupCartCurrentContents.setLoadTimestamp(rs.getTimestamp(index++));
				idEmployee = rs.getLong(index++);
				if(rs.wasNull())
					vupCartCurrentContents.setLoadEmployee(null);
				else
					vupCartCurrentContents.setLoadEmployee(new Employee (idEmployee));
				if(vupCartCurrentContents.getLoadEmployee() != null)
				{
					vupCartCurrentContents.getLoadEmployee().setEmployeeNumber(rs.getInt(index++));
					vupCartCurrentContents.getLoadEmployee().setName(rs.getString(index++));
				}
				else
					index+=2;
				// The last two columns come from the link row: its TIMESTAMP, and its
				// SYSTEMUSER_ID read as a string into the user name.
				vupCartCurrentContents.setUpcTimestamp(rs.getTimestamp(index++));
				vupCartCurrentContents.setUserName(rs.getString(index++));
				al.add(vupCartCurrentContents);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}
	
	
	/**
	 * Suggests the next cart number for a plant as the highest existing number plus one. For
	 * example, a plant whose highest cart number is 7 gets 8.
	 */
	public int getNextValueForCartNumber(long plantID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		int maxCartNumber = 1;
		
		try
		{			
			String sqlStatement = "select max(c.cartnumber) from cart c where c.plant_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				maxCartNumber = rs.getInt (1);
				if (!rs.wasNull()) maxCartNumber++;				
			}
		}
		catch(Exception e)
		{
			// If the handler returns, the value held at that point is returned, which is 1 when
			// the query itself failed.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return maxCartNumber;
	}
	
	
	/**
	 * Sets a scanned cart to the status with type CA and code 30, recording the current time, the
	 * session workstation and the user. A null cart returns before any SQL runs. If no such status
	 * row exists, status ID 0 is written.
	 */
	public void updateCartForPackScan(Cart cart) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		if(cart == null) return;
		
		// LIKE without wildcards acts as an equality test here.
		String sqlStatement = "select status_id from status where upper(statustype) like 'CA' and code like '30'";
		long statusID = 0;
		try
		{			
			stmt = con.prepareStatement(sqlStatement);			
			rs = stmt.executeQuery();
			if(rs.next())
				statusID = rs.getLong(1);
			// The lookup's result set and statement are closed before the variables are reused, so
			// the finally block closes only the update statement.
			DbUtils.close(rs, stmt);
			
			sqlStatement = "update cart set status_id = ?, lastusedtimestamp = ?, lastworkstation_id = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where cart_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, statusID);
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, getSession().getWorkstation().getID());
			stmt.setLong(4, getSysUserID());			
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(6, cart.getID());
			stmt.executeUpdate();
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
	
	
	/**
	 * Releases every cart of a sterilization run. First it deletes those carts' pack links. Then
	 * it sets each cart to status CA/10, clears its run and stamps time, workstation and user.
	 */
	public void updateCartToAvailable(long sterilizationRunID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try
		{	
			long statusAvailableCart = AppServer.getInstance().getStatusID("CA", "10", getSession().getLocale());
			//delete uniqueorpackcart entries for the carts of that run
			sqlStatement = "delete from uniqueorpackcart up\n" + 
									   "where up.cart_id in \n" + 
									   "(select c.cart_id\n" +
									   "from cart c\n" + 
									   "where c.sterilizationrun_id = ?)";
			// The delete must run first because it finds the carts through STERILIZATIONRUN_ID,
			// which the update below sets to null. In the other order no links would be found.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, sterilizationRunID);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			
			sqlStatement = "update cart set status_id = ?, lastusedtimestamp = ?, lastworkstation_id = ?, sterilizationrun_id = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where sterilizationrun_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++, statusAvailableCart);
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, getSession().getWorkstation().getID());
			stmt.setNull(idx++, Types.NUMERIC);
			stmt.setLong(idx++, getSysUserID());			
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, sterilizationRunID);
			stmt.executeUpdate();
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Sets one cart to the CA status whose code is given in statusType, stamping time, workstation
	 * and user. When sterilizationRunID is positive it also attaches the cart to that run. It then
	 * checks whether the run should move to status 5. If the code matches no status, 0 is written
	 * as the status ID.
	 */
	public void updateCartStatusForScan(long cartID, long sterilizationRunID, String statusType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = "select status_id from status where upper(statustype) like 'CA' and code = ?";
		long statusID = 0;
		try
		{			
			stmt = con.prepareStatement(sqlStatement);	
			stmt.setString(1, statusType);
			rs = stmt.executeQuery();
			if(rs.next())
				statusID = rs.getLong(1);
			DbUtils.close(rs, stmt);
			
			// The run column and its placeholder are added only for a positive run ID, and the
			// binds below follow the same condition. The cart ID therefore lands at position 6
			// without a run or 7 with one.
			sqlStatement = "update cart c set c.status_id = ?, c.lastusedtimestamp = ?, c.lastworkstation_id = ?, c.SYSTEMUSER_ID = ?, c.TIMESTAMP = ?" +
									(sterilizationRunID > 0 ? ", c.sterilizationrun_id = ?" : "") +
									" where c.cart_id = ?";			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, statusID);
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, getSession().getWorkstation().getID());
			stmt.setLong(idx++, getSysUserID());			
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			if(sterilizationRunID > 0)
				stmt.setLong(idx++, sterilizationRunID);
			stmt.setLong(idx++, cartID);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			
			//if the run (charge type 0, status 4) has a cart in this status,
			//the run gets status 5
			sqlStatement = "SELECT 1\n" +
						  "          FROM CART C, STERILIZATIONRUN SR\n" +
						  "         WHERE C.STERILIZATIONRUN_ID = SR.STERILIZATIONRUN_ID\n" +
						  "           AND SR.CHARGETYPE = ?\n" +
						  "           AND SR.STATUS = ?\n" +
						  "           AND SR.STERILIZATIONRUN_ID = ?\n" +
						  "           AND EXISTS (SELECT 1\n" +
						  "             FROM CART CT\n" +
						  "               WHERE CT.STERILIZATIONRUN_ID = SR.STERILIZATIONRUN_ID\n" + 
						  "               AND CT.STATUS_ID = ?)";
			// The first two binds are the charge type 0 and status 4. The last is the status just
			// written to this cart, so the check asks whether any cart of that run now has it.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, 0L);
			stmt.setLong(idx++, 4L);
			stmt.setLong(idx++, sterilizationRunID);
			stmt.setLong(idx++, statusID);			
			ResultSet rs2 = stmt.executeQuery();
			if (rs2.next())
			{
			// update the status of the sterilization run
				 String sqlUpdateSR = "UPDATE STERILIZATIONRUN SR SET SR.Status = ?, SR.TIMESTAMP = ?, SR.SYSTEMUSER_ID = ? WHERE SR.STERILIZATIONRUN_ID = ?";
				 PreparedStatement stmt2 = con.prepareStatement(sqlUpdateSR);
				 int i =1;
				 stmt2.setLong(i++, 5L);
				 stmt2.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
				 // The run records the session's user profile ID, while the cart update above used
				 // getSysUserID.
				 stmt2.setLong(i++, getSession().getSysUserProfile().getID());
				 stmt2.setLong(i++, sterilizationRunID);				 
				 stmt2.executeUpdate();
			     try{if(stmt2 != null)
				    stmt2.close();
				}
				catch (Exception e)
			            {
				ExceptionHandlerServer.handle(e);
			}				 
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
	}
	
	/**
	 * Uses sterilizer ID -1 and no first cart. The cool-down check and the status code 10 or 20
	 * rule apply, no sterilizer process count is taken, and no treatment-type comparison happens.
	 */
	public CartInfo getCartByIDCodeOrNumberCheck(String IDCode) throws ServerArchipelException
	{
		return getCartByIDCodeOrNumberCheck(IDCode, -1, null);
	}
	
	/**
	 * Keeps the status and sterilizer-process checks switched on.
	 */
	public CartInfo getCartByIDCodeOrNumberCheck(String IDCode, long sterilizerID, CartInfo firstScannedCart) throws ServerArchipelException
	{
		// firstScannedCart is passed on, so a differing treatment type is rejected.
		return getCartByIDCodeOrNumberCheck(IDCode, sterilizerID, firstScannedCart, true);
	}
	
	/**
	 * Resolves a scanned code to a cart of status type CA and checks it for loading, returning a
	 * CartInfo with pack count and volume. The steps are an optional cool-down check, the cart
	 * lookup by unique ID, plant and status checks, and a pass over the cart's packs. That pass
	 * takes the treatment type, counts packs, sums volume and totals matching sterilizer
	 * processes. Each rejection is a ServerArchipelException with a key such as "otherPlant",
	 * passed like any other failure to ExceptionHandlerServer.handle with false.
	 */
	public CartInfo getCartByIDCodeOrNumberCheck(String IDCode, long sterilizerID, CartInfo firstScannedCart, boolean checkForCounterSterilizationProcesses) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CartInfo cartInfo = null;
		
		// rownum < 2 keeps at most one pack, taken from the cart's latest sterilization timestamp.
		// The code is compared case-insensitively here, but exactly in the cart lookup below.
		String sqlCart = "select uops.uniqueitem_id from uniqueorpacksterile uops, cart c, cartuniqueid cuid " + 
											"where c.cart_id = uops.cart_id and c.cart_id = cuid.cart_id and upper(cuid.primaryid) = upper(?) and rownum < 2 " + 
											"and uops.sterilizationtimestamp = (select max(uops2.sterilizationtimestamp) from uniqueorpacksterile uops2 where uops2.cart_id = c.cart_id)";
		
		try
		{
			// The cool-down check runs only when no sterilizer is given. It takes one pack from
			// this cart's most recent sterilization.
			if(sterilizerID <= 0)
			{
				stmt = con.prepareStatement(sqlCart);
				stmt.setString(1, IDCode);
				rs = stmt.executeQuery();
				// A cart with no sterilized pack returns no row, and the check passes.
				if (rs.next() && !pdProductORPack.isORPackCooledDown(rs.getLong(1)))
					throw(new ServerArchipelException("packNotCooledDown"));
			}
			
			// With a blank code the unique-ID join and filter are left out. The query then returns
			// every cart of status type CA, and only the first row is used.
			sqlCart = "SELECT C.CART_ID, " + 
					" C.CARTNUMBER, " +
					" C.PLANT_ID, " +
					" C.CARTTYPE_ID, CT.CODE, " +
					PersistenceDelegate.getCFsDescriptionSubSelect("CT.CARTTYPE_ID", "CARTTYPE") +					
					", CT.FACTORYDESCRIPTION , C.STATUS_ID, C.SYSTEMUSER_ID, C.TIMESTAMP, S.CODE, CT.MAXVOLUME, CT.CATEGORY, C.STERILIZATIONRUN_ID " +
					" FROM CART C " +
					(IDCode != null && IDCode.trim().length()>0 ? " LEFT OUTER JOIN  CARTUNIQUEID CUID ON C.CART_ID= CUID.CART_ID " : "") +
					" ,CARTTYPE CT, STATUS S " +
					"WHERE C.CARTTYPE_ID = CT.CARTTYPE_ID " + 
					" AND S.STATUS_ID = C.STATUS_ID " + 
					" AND S.STATUSTYPE = ? " +
					(IDCode != null && IDCode.trim().length()>0 ? " AND CUID.PRIMARYID  = ? " : "");
			
			DbUtils.close(rs, stmt);
			stmt = con.prepareStatement(sqlCart);
			
			long languageID = getSession().getCurrentLanguage().getID();
			int i = 1;
			// Bind order: the language for the description sub-select, the status type CA, then
			// the code when one was given.
			stmt.setLong(i++, languageID);
			stmt.setString(i++, "CA");	
			if(IDCode != null && IDCode.trim().length()>0)
				stmt.setString(i++, IDCode);					
			rs = stmt.executeQuery();
			
			if (rs.next())
			{		
				// Column order: ID, number, plant, cart type ID, code, description, factory
				// description, status ID, user, timestamp, status code, max volume, category, run
				// ID.
				long id = rs.getLong(1);
				int index=1;
				index++;                
				cartInfo = new CartInfo(id);
				
				cartInfo.setCartNumber(rs.getInt(index++));
								
				cartInfo.setPlant(new Plant (rs.getLong(index++)));
				
				cartInfo.setCartType(new CartType(rs.getLong(index++)));
				cartInfo.getCartType().setCode(rs.getString(index++));
				
				String desc = rs.getString(index++);
				if(desc!=null) {//desc can be null if there is no attached description for this cart type
					DescriptionObject descObj = new DescriptionObject('X', new Language(languageID), desc);	
					cartInfo.getCartType().addDescription(descObj);
				}
				
				cartInfo.getCartType().setFactoryDescription(rs.getString(index++));
				
				cartInfo.setStatus(new Status(rs.getLong(index++)));
				
				cartInfo.setSystemUserID(rs.getLong(index++));
			
				cartInfo.setTimestamp(rs.getTimestamp(index++));
				
				cartInfo.getStatus().setCode(rs.getString(index++));
				
				cartInfo.getCartType().setMaxVolume(rs.getInt(index++));
				
				cartInfo.getCartType().setCategory(rs.getInt(index++));
				
				id = rs.getLong((index++));
				if(rs.wasNull())
					cartInfo.setSterilizationRun(null);
				else
					cartInfo.setSterilizationRun(new SterilizationRun (id));
				
				//cart not in current Plant
				if(cartInfo.getPlant().getID() != getSession().getCurrentBusinessUnit().getPlant().getID())
				{
					throw(new ServerArchipelException("otherPlant"));
				}
						
				// The status rule depends on sterilizerID. With a sterilizer the cart must have
				// status code 30; without one it must have code 10 or 20.
				if(checkForCounterSterilizationProcesses)
				{
					if(sterilizerID > 0)
					{
						if(!cartInfo.getStatus().getCode().equals("30"))
							throw(new ServerArchipelException("cartNotInSterilizer"));
					}
					else
					{
						if(!cartInfo.getStatus().getCode().equals("10") && !cartInfo.getStatus().getCode().equals("20"))
						{
							throw(new ServerArchipelException("cartNoAvailable"));
						}
					}	
				}
				
				// The scanned code becomes the primary ID, since CUID.PRIMARYID matched it exactly
				// in the query.
				if(IDCode != null && IDCode.trim().length()>0)
				{
					cartInfo.setCartUniqueID(new CartUniqueID(cartInfo.getID()));
					cartInfo.getCartUniqueID().setPrimaryID(IDCode);
				}
			}
			else
			{	
				// No cart found gives "noIDCode" when a code was given and "noCart" otherwise.
				if(IDCode != null && IDCode.trim().length()>0)
					throw(new ServerArchipelException("noIDCode"));
				else
					throw(new ServerArchipelException("noCart"));
			}
			
			// Returns one row per pack on the cart. The extra column counts STERILIZERPROCESS rows
			// for the pack's treatment type on the given sterilizer. It is present whenever
			// sterilizerID is above -1, so an ID of 0 gets both this count and the cool-down
			// check.
			String sqlCartInfo = "SELECT UP.TREATMENTTYPE_ID,"+
			               " P.VOLUMEUNITS,  "+
			 PersistenceDelegate.getCFsDescriptionSubSelect("UP.TREATMENTTYPE_ID", "TREATMENTTYPE") +
					" , " +
					"TT.COLOR, TT.CODE, TT.ALLOWRESTERILIZATION " + 
		       (sterilizerID >  -1 ? " ,(SELECT COUNT ('A') FROM "+
				        		" STERILIZER ST, STERILIZERPROCESS SP WHERE SP.TREATMENTTYPE_ID=TT.TREATMENTTYPE_ID AND ST.STERILIZER_ID=? AND ST.STERILIZER_ID=SP.STERILIZER_ID " +
					        	") " : "") +
					        		"FROM " +
					        		"UNIQUEORPACKCART UPC, UNIQUEORPACK UP, UNIQUEITEM UI, PRODUCT P, TREATMENTTYPE TT " +
					        		"WHERE "+
					        		"UPC.UNIQUEITEM_ID = UP.UNIQUEITEM_ID "+
					        		"AND UP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "+
					        		"AND UI.PRODUCT_ID = P.PRODUCT_ID "+
					        		"AND TT.TREATMENTTYPE_ID = UP.TREATMENTTYPE_ID "+
					        		"AND UPC.CART_ID = ?";
							
			rs.close(); stmt.close();
			
			stmt = con.prepareStatement(sqlCartInfo);
			int idx=1;
			// Bind order: language, then the sterilizer ID when the count column is present, then
			// the cart ID.
			stmt.setLong(idx++, languageID);
			if(sterilizerID >  -1)
				stmt.setLong(idx++, sterilizerID);		
			stmt.setLong(idx++, cartInfo.getID());
			
			rs = stmt.executeQuery();
			
			int packsNo = 0;
			int counterSterilizationProcesses= 0;
			double packsVol = 0;
			long treatmentTypeID = 0;
			int idxCart = 1;
			while(rs.next())
			{
				// Treatment type details come from the first row only; later rows just add to the
				// totals.
				if(treatmentTypeID == 0)
				{
					treatmentTypeID = rs.getLong(1);
					cartInfo.setTreatmentTypeID(treatmentTypeID);
					
					String desc = rs.getString(3);
					if(desc!=null)
					{
						DescriptionObject descObj = new DescriptionObject('X', new Language(languageID), desc);	
						cartInfo.setTreatmentTypeDesc(descObj.getDescription());
					}
					cartInfo.setTreatmentTypeColor(rs.getString(4));
					cartInfo.setTreatmentTypeCode(rs.getString(5));
					cartInfo.setTreatmentAllowResterilization("Y".equals(rs.getString(6)));
					if(sterilizerID > -1)
						cartInfo.setDummyCounterTreatmentType(rs.getInt(7));
				}
				// Example: three packs with volume units 1, 2 and 0.5 give a count of 3 and a
				// volume of 3.5. With a process count of 2, the counter sums to 6.
				packsNo ++;
				packsVol += rs.getDouble(2);
				counterSterilizationProcesses+= cartInfo.getDummyCounterTreatmentType();
			}
			
			// A cart with no packs also ends with a counter of 0, so with a sterilizer and checks
			// enabled it is rejected the same way.
			if(sterilizerID > -1 && counterSterilizationProcesses == 0 && checkForCounterSterilizationProcesses)
				throw(new ServerArchipelException("sterilizationNotAvailable"));
			
			// The treatment type ID is compared with that of the cart scanned first.
			if((firstScannedCart != null) && (firstScannedCart.getTreatmentTypeID() != cartInfo.getTreatmentTypeID()))
				throw(new ServerArchipelException("sterilizationDifferent"));
			
			cartInfo.setPacksLoadedNo(packsNo);
			cartInfo.setPacksLoadedVolume(packsVol);
		}
		catch(Exception e)
		{
			// If the handler returns, the caller gets the CartInfo as far as it was filled, or
			// null if the cart lookup did not finish.
			ExceptionHandlerServer.handle(e, false);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return cartInfo;
	}
	
	/**
	 * Sets a cart back to status CA/10, but only when no pack links remain for it; a cart still
	 * holding packs is left unchanged. The status ID is resolved by pdStatus.loadByUniqueIndex on
	 * a Status built from type and code. Only STATUS_ID is written, not the time, user or
	 * workstation columns.
	 */
	public void unload(long cartID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlString = "select count(uniqueitem_id) from uniqueorpackcart where cart_id = ?";
		try
		{
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, cartID);
			rs = stmt.executeQuery();
			if(rs.next() && rs.getInt(1) == 0)
			{
				Status newStatus = new Status();
				newStatus.setStatusType("CA");
				newStatus.setCode("10");
				pdStatus.loadByUniqueIndex(newStatus);
				
				DbUtils.close(rs, stmt);
				
				sqlString = "update cart set status_id = ? where cart_id = ?";			
				stmt = con.prepareStatement(sqlString);
				stmt.setLong(1, newStatus.getID());
				stmt.setLong(2, cartID);
				stmt.executeUpdate();
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e, false);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Tells whether any cart in status CA/20 of the session's plant holds a pack of the given
	 * treatment type, by counting such pack-cart links. The three filters go to
	 * selectOneColumnGeneric as selection criteria, not into the SQL text. Any count not above 0
	 * gives false, including the -1 given to ABSUtil.toInt.
	 */
	public boolean isCartLoaded(long treatmentTypeID) throws ServerArchipelException
	{
		long count = 0L;
		long statusId = AppServer.getInstance().getStatusID("CA", "20", getSession().getLocale());
		String sqlString = " SELECT COUNT ('A') FROM " + 
											"UNIQUEORPACKCART UPC1, CART C, UNIQUEORPACK UP, TREATMENTTYPE TT "  + 
											"WHERE UPC1.UNIQUEITEM_ID = UP.UNIQUEITEM_ID " + 
											"AND TT.TREATMENTTYPE_ID = UP.TREATMENTTYPE_ID " + 
											"AND C.CART_ID = UPC1.CART_ID";
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("C.STATUS_ID", 1, new Long(statusId), 9);
		sc.addCondition("C.PLANT_ID", 1, new Long(getSession().getCurrentBusinessUnit().getPlant().getID()), 9);
		sc.addCondition("TT.TREATMENTTYPE_ID", 1, new Long(treatmentTypeID), 9);
		
		count = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc),-1);
		
		return count > 0L;
	}
	
	/**
	 * Detaches a cart from its sterilization run and sets status CA/10. The timestamp, user and
	 * workstation columns are not written.
	 */
	public void disconnectCart(long cartID) throws ServerArchipelException 
	{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try
		{
			// get status code 10 CA
			long status = AppServer.getInstance().getStatusID("CA", "10", getSession().getLocale());
			String sqlString = "UPDATE cart c SET c.sterilizationrun_id = ?, c.status_id = ? WHERE c.cart_id = ?";			
			stmt = con.prepareStatement(sqlString);
			int index =1;
		
			stmt.setNull(index++, Types.NUMERIC);
			stmt.setLong(index++, status);
			stmt.setLong(index++, cartID);
			stmt.executeUpdate();
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e, false);			
		}
		finally
		{
			DbUtils.close(stmt);
		}
		
	}
	
	/**
	 * Applies the caller's status ID (an ID, not a code) to every cart of the run and clears their
	 * run link; no other columns change. A run with no carts updates nothing.
	 */
	public void updateCartForSterilizationRun(long srID, long status) throws ServerArchipelException
	{
			
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try
		{
			String sqlUpdateCart = "UPDATE CART C SET C.Status_Id = ?, C.Sterilizationrun_Id = ? WHERE c.sterilizationrun_id = ? ";
			stmt = con.prepareStatement(sqlUpdateCart);
			int index =1;
			stmt.setLong(index++, status);
			stmt.setNull(index++, Types.NUMERIC);
			stmt.setLong(index++, srID);
			stmt.executeUpdate();
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e, false);			
		}
		finally
		{
			DbUtils.close(stmt);
		}
		
	}
	
	
	
	/**
	 * Among the run's carts in status CA/40, picks the one with the latest LASTUSEDTIMESTAMP and
	 * returns it as a Cart holding only its ID. Returns null when there is none. Only SQLException
	 * is handled here; other exceptions reach the caller.
	 */
	public Cart getFirstCartForSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Cart cart = null;
        try
        {
              long status = AppServer.getInstance().getStatusID("CA", "40", getSession().getLocale());             
              String sqlStatement = "select c.cart_id \n" +
                                             "      from cart c \n" +
                                             "      where c.sterilizationrun_id = ?\n" +
                                             "      and c.status_id = ?\n" +
                                             "      order by c.LASTUSEDTIMESTAMP desc";
              stmt = con.prepareStatement(sqlStatement);
              stmt.setLong(1, sterilizationRunID);                           
              stmt.setLong(2, status); 
              rs = stmt.executeQuery();
              int idx=1;
              if(rs.next()) 
              {
                    idx=1;
                    cart = new Cart(rs.getLong(idx++));                    
              }
              else
              {
                    return null;
              }
        }
        catch(SQLException e)
        {
              // If the handler returns, the caller sees null, the same as for no matching cart.
              ExceptionHandlerServer.handle(e);
              return null;
        }
        finally
        {
              DbUtils.close(rs, stmt);
        }
        return cart;
	}
	
		/**
		 * Sets the given run ID on each listed cart in one statement; status and other columns are
		 * untouched. The IN list gets one placeholder per element, bound after the run ID, and
		 * each element must be a Long for the cast.
		 */
		public void connectCartToSterilizationRun(long sterilizationRunID, ArrayList cartsIDs) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {              
              String sqlStatement = "update cart c\n" + 
										      " set c.sterilizationrun_id = ?\n" +
										      " where c.cart_id in ("+ getParams(cartsIDs.size()) +") \n";
              stmt = con.prepareStatement(sqlStatement);
              int idx=1;
              stmt.setLong(idx++, sterilizationRunID);    
              for(int i=0; i<cartsIDs.size(); i++)
            	  stmt.setLong(idx++, (Long)cartsIDs.get(i)); 
              stmt.executeUpdate();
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
	 * True when the cart exists and its status is type CA with code 10 or 20. False otherwise,
	 * including when the query fails and the handler returns.
	 */
	public boolean isCartStillAvailable(long cartID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
		try
        {
              String sqlStatement = "select 1   from cart c  where c.cart_id = ?    and c.status_id in        (select s.status_id           from status s          where s.statustype = ?            and (s.code = ? or s.code = ?)) ";
              stmt = con.prepareStatement(sqlStatement);
              stmt.setLong(1, cartID);
              stmt.setString(2, "CA");
              stmt.setString(3, "10");
              stmt.setString(4, "20");
              rs = stmt.executeQuery();
              if(rs.next())
            	  return true;
              else
            	  return false;
        }
        catch(SQLException e)
        {
              ExceptionHandlerServer.handle(e);
              return false;
        }
        finally
        {
              DbUtils.close(rs, stmt);
        }
	}
	
	/**
	 * Builds a short cart list holding only ID, number and primary ID. "where 0 = 0" lets criteria
	 * be appended with AND unchanged. Criteria binds start at 1 because the text has no other
	 * placeholder. A CartUniqueID is attached only when a primary ID exists, and it is built
	 * without the cart ID.
	 */
	@Override
	public List<Cart> getCollectionForComboBox(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Cart> al = null;
		
		try
		{			
			String sqlStatement = "select C.CART_ID, C.CARTNUMBER, CUID.PRIMARYID \n" + 
											   "  from CART C \n" +
											   "  left outer join CARTUNIQUEID CUID \n" + 
											   "    on CUID.CART_ID = C.CART_ID \n" +
											   "  join CARTTYPE CT \n" + 
											   "    on C.CARTTYPE_ID = CT.CARTTYPE_ID \n" +
											   "  join STATUS ST \n" + 
											   "    on ST.STATUS_ID = C.STATUS_ID \n" +
											   " where 0 = 0 ";
			
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			if(sqlWhere != null)
			{
				doBindVariables(index, stmt, sc);
			}
			
			rs = stmt.executeQuery();
			al = new ArrayList<Cart>();
			while(rs.next())
			{						
				index=1;                
				Cart cart = new Cart(rs.getLong(index++));
				cart.setCartNumber(rs.getInt(index++));
				String primaryID = rs.getString(index++);
				if(!rs.wasNull())
				{
					cart.setCartUniqueID(new CartUniqueID());
					cart.getCartUniqueID().setPrimaryID(primaryID);
				}
				
				al.add(cart);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}
	
	
	/**
	 * Maps rows the same way as getCollectionForComboBox, but lists only carts in status CA/10 or
	 * already attached to the given cleanroom batch, so that batch's own cart stays in the list.
	 * Criteria binds start at 3, after the status and batch IDs.
	 */
	@Override
	public List<Cart> getCollectionForComboBoxModifyBatch(SelectionCriteria sc, long cleanroomBatchId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Cart> al = null;
		
		try
		{			
			String sqlStatement = "select C.CART_ID, C.CARTNUMBER, CUID.PRIMARYID          from CART C           left outer join CARTUNIQUEID CUID           on CUID.CART_ID = C.CART_ID          join CARTTYPE CT            on C.CARTTYPE_ID = CT.CARTTYPE_ID  \t\t\t\tjoin STATUS ST     \t\t\t\ton ST.STATUS_ID = C.STATUS_ID          where            (ST.STATUS_ID = ? or C.CLEANROOMBATCH_ID = ? ) ";
			
			long status = AppServer.getInstance().getStatusID("CA", "10", getSession().getLocale());
			
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, status);
			stmt.setLong(2, cleanroomBatchId);
			int index = 3;
			
			if(sqlWhere != null)
			{
				doBindVariables(index, stmt, sc);
			}
			
			rs = stmt.executeQuery();
			al = new ArrayList<Cart>();
			while(rs.next())
			{						
				index=1;                
				Cart cart = new Cart(rs.getLong(index++));
				cart.setCartNumber(rs.getInt(index++));
				String primaryID = rs.getString(index++);
				if(!rs.wasNull())
				{
					cart.setCartUniqueID(new CartUniqueID());
					cart.getCartUniqueID().setPrimaryID(primaryID);
				}
				
				al.add(cart);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}

	/**
	 * Detaches a cart from its cleanroom batch, sets status CA/10 and stamps time, user and
	 * workstation. A positive cartID selects the cart directly; otherwise the batch's
	 * INTERNALCART_ID is used. Returns false without touching the database when neither ID is
	 * positive, and false on a failure the handler returns from. Returns true once the update ran,
	 * even if it changed no row.
	 */
	@Override
	public boolean disconnectCartFromCleanroombatch(long cartID, long cleanroomBatchID) throws ServerArchipelException {
		
		if(cartID <= 0 && cleanroomBatchID <= 0) return false;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			
			long status = AppServer.getInstance().getStatusID("CA", "10", getSession().getLocale());
			String sqlStatement = " UPDATE CART C SET C.CLEANROOMBATCH_ID = ?,  C.STATUS_ID = ?, C.TIMESTAMP = ?, C.SYSTEMUSER_ID = ?, C.LASTWORKSTATION_ID = ?, C.LASTUSEDTIMESTAMP = ? ";
			
			if(cartID > 0)
				sqlStatement += " WHERE  C.CART_ID = ? ";
			else
				sqlStatement += " WHERE  C.CART_ID = (SELECT CB.INTERNALCART_ID                        FROM CLEANROOMBATCH CB                       WHERE CB.CLEANROOMBATCH_ID = ?) ";
				
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setNull(index++, Types.NUMERIC);
			stmt.setLong(index++, status);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, getSession().getWorkstationID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			
			if(cartID > 0)
				stmt.setLong(index++, cartID);
			else 
				stmt.setLong(index++, cleanroomBatchID);
			
			stmt.executeUpdate();
			
			return true;
			
		}
		catch(Exception e) {
			
			ExceptionHandlerServer.handle(e);
			return false;			
		}
		finally {
			
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * The counterpart of disconnectCartFromCleanroombatch: attaches the cart to the batch with
	 * status CA/20 and the same stamps. Returns true after the update runs, whatever the row
	 * count, or false on a handled failure.
	 */
	public boolean connectCartToCleanroombatch(long cleanroombatchId, long cartID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			long status = AppServer.getInstance().getStatusID("CA", "20", getSession().getLocale());
			String sqlStatement = " UPDATE CART C SET C.CLEANROOMBATCH_ID = ?,  C.STATUS_ID = ?, C.TIMESTAMP = ?, C.SYSTEMUSER_ID = ?, C.LASTWORKSTATION_ID = ?, C.LASTUSEDTIMESTAMP = ? " +
									" WHERE  C.CART_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, cleanroombatchId);
			stmt.setLong(index++, status);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, getSession().getWorkstationID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, cartID);
			stmt.executeUpdate();
			
			return true;
		}
		catch(Exception e) {			
			ExceptionHandlerServer.handle(e);
			return false;			
		}
		finally {			
			DbUtils.close(stmt);
		}
	}

	/**
	 * True only when the batch exists and its internal cart's CLEANROOMBATCH_ID points back to it.
	 * A batch with no internal cart, or one whose cart is attached elsewhere, gives false, as does
	 * a handled failure.
	 */
	@Override
	public boolean checkCartLinkedToCleanroomBatch(long cleanroomBatchId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		
		try
		{	
			String sqlStatement = "\tselect (1) \tfrom CLEANROOMBATCH CB \twhere CB.CLEANROOMBATCH_ID = ? \tand (select C.CLEANROOMBATCH_ID        from CART C      where C.CART_ID = CB.INTERNALCART_ID) = CB.CLEANROOMBATCH_ID ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchId);
			rs = stmt.executeQuery();
			//detect if the batch's internal cart is linked to this batch
			if(rs.next())
				result = true;
				
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return result;
	}
}
