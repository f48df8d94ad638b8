/*
 * Reads and writes size definitions in SIZEDEFINITION, together with a mirror row in
 * sizedefinition_link, descriptions in two description tables, and alternative sizes. The
 * inherited PersistenceDelegate flow runs the SQL text set in the constructor through create,
 * store and loadInfo, and calls the actionsBefore/After hooks around them. Those hooks keep
 * alternative sizes, sort addresses and PRODUCTSIZE.STANDARDLENGTH in step with each saved size.
 * The remaining methods are read-only queries for other modules, each using the current
 * transaction's connection. The ID of the size with code '*' is cached in a static field that
 * every instance shares.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeGroupingCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDSortAddressSize;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dto.DTOCode;
import obvatia.dto.customer.DTOProductConvWrInventory;
import obvatia.dto.id.ItemDispenseSizeDefinitionDTO;
import obvatia.dto.ra.SizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDSizeDefinition extends PersistenceDelegate<SizeDefinition> implements IPDSizeDefinition {
	
	/**
	 * Description helper bound to SIZEDEFINITION_DESC in initialize(); it is used for loading,
	 * storing and single-description lookups.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	/**
	 * Second helper of the same type, bound to SIZEDEFINITION_LINK_DESC in initialize(). create
	 * and store write the same descriptions to both tables under the size ID.
	 */
	private final DescriptionObjectPDHelper pdLinkDescriptionObject;
	/**
	 * Used only when the database code is "NLI", to read and write a size's sort address.
	 */
	private PDSortAddressSize pdSortAddressSize;
	/**
	 * Deletes every alternative size of a size before the current set is written again.
	 */
	private IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;

	/**
	 * Six placeholders in order: link ID, size ID, code, legacy code, user, timestamp.
	 * createLink(PreparedStatement, ...) binds them in this order and passes the size ID for both
	 * of the first two.
	 */
	private static final String CREATELINK = "insert into sizedefinition_link "
			+ "( \t\t\tsizedefinition_link_id, "
			+ " \t\t\tsizedefinition_id, "
			+ " \t\t\tcode, "
			+ " \t\t\tlegacysizecode, "
			+ " \t\t\tsystemuser_id, "
			+ " \t\t\ttimestamp)"
			+ " \tvalues ( ?, ?, ?, ?, ?, ?) ";

	/**
	 * Four placeholders: code, user, timestamp, then the size ID that selects the link row.
	 * storeLink(PreparedStatement, ...) binds them in that order.
	 */
	private static final String STORELINK = "update sizedefinition_link  set "

			+ "CODE = ?"
			+ ",    SYSTEMUSER_ID = ?"
			+ ",    TIMESTAMP = ?"
			+ " where " + "sizedefinition_id = " + "?" + " ";
	
	/**
	 * Spring passes the two description helpers. The constructor then fills the inherited CREATE,
	 * STORE, REMOVE and LOAD strings. Their placeholder order is a contract with the index-based
	 * binding in create, store and loadInfo, so a column added here must also be added there at
	 * the same position.
	 */
	@Autowired
	public PDSizeDefinition(DescriptionObjectPDHelper pdDescriptionObject, DescriptionObjectPDHelper pdLinkDescriptionObject) {
		super();
		this.pdDescriptionObject = pdDescriptionObject;
		this.pdLinkDescriptionObject = pdLinkDescriptionObject;
		
		// 14 placeholders, bound by create at fixed positions 1 to 14, with the new ID at position
		// 1.
		CREATE = "insert into SIZEDEFINITION "
				+ "(sizedefinition_id, "
				+ "code, "
				+ "systemuser_id, "
				+ "unfinishedlength, "
				+ "legacysizecode, "
				+ "width , "
				+ "length, "
				+ "timestamp, "
				+ "usedforemblem, "
				+ "unfinishedsizedefinition_id, "
				+ "reservealternativesize, "
				+ "sizegroupingcode_id, "
				+ "executedby, "
				+ "sizebillinggroup_id )"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// 13 SET placeholders followed by the ID in the WHERE clause as the 14th. store binds them
		// with a running index in exactly this order.
		STORE = "update SIZEDEFINITION "
				+ "set code = ?, "
				+ "systemuser_id = ?, "
				+ "unfinishedlength = ?, "
				+ "legacysizecode = ?,  "
				+ "width = ?, "
				+ "length = ?, "
				+ "timestamp = ?, "
				+ "usedforemblem = ?, "
				+ "unfinishedsizedefinition_id = ?, "
				+ "reservealternativesize = ?, "
				+ "sizegroupingcode_id = ?, "
				+ "executedby = ?, "
				+ "sizebillinggroup_id = ? "
				+ " where sizedefinition_id = ?";
		REMOVE = "delete from SIZEDEFINITION where sizedefinition_id = ?";
		// Column positions 2 to 14 are read by loadInfo by number. Here timestamp comes before
		// usedforemblem, which differs from the order in getCollection's query.
		LOAD = "select sizedefinition_id, "
				+ "code, "
				+ "systemuser_id, "
				+ "unfinishedlength, "
				+ "legacysizecode, "
				+ "width , "
				+ "length, "
				+ "timestamp, "
				+ "usedforemblem, "
				+ "unfinishedsizedefinition_id, "
				+ "reservealternativesize, "
				+ "sizegroupingcode_id, "
				+ "executedby, "
				+ "sizebillinggroup_id "
				+ "from SIZEDEFINITION where sizedefinition_id = ? ";
	}
	
	/**
	 * Runs after construction, once the helpers are injected, so that both are bound to their
	 * tables before any create, store or load uses them.
	 */
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("SIZEDEFINITION_DESC");
		pdLinkDescriptionObject.initialize("SIZEDEFINITION_LINK_DESC");
	}
	
	/**
	 * Runs after the SIZEDEFINITION insert, when the object already carries its new ID. The order
	 * is: store the sort address when the database code is "NLI"; run genericStoreAll on the
	 * alternative sizes; clear STANDARDLENGTH on matching PRODUCTSIZE rows unconditionally
	 * (forCreate = true); then delete and re-insert the alternative sizes so the table holds
	 * exactly the current list.
	 */
	@Override 
	protected void actionsAfterCreatePO(SizeDefinition obj) throws ServerArchipelException {
		SizeDefinition sd = (SizeDefinition) obj;
		if (AppServer.getInstance().getDatabaseCode().equals("NLI")) {
			pdSortAddressSize.storeSortAddress(sd.getID(), sd.getSortAddress());
		}
		genericStoreAll(sd.getID(), sd.getAllAlternativeSizeDef());
		updateProductSizeStandardLength(obj, true);
		
		removeAllAltSizeDefinitions(sd.getID());
		addAllSizeDefinitions(sd.getAllAlternativeSizeDef());	
	}
	
	/**
	 * Runs before the UPDATE so that updateProductSizeStandardLength still reads the old
	 * SIZEGROUPINGCODE_ID from the database and can compare it with the new one. Running it after
	 * the store would always find the two equal and skip the reset.
	 */
	@Override
	protected void actionsBeforeStorePO(SizeDefinition obj) throws ServerArchipelException {
		updateProductSizeStandardLength(obj, false);
	}
	
	/**
	 * Unlike create, no genericStoreAll or STANDARDLENGTH reset runs here. The alternative sizes
	 * are replaced by deleting every row for the size and inserting each one not flagged 'D'.
	 */
	@Override
	protected void actionsAfterStorePO(SizeDefinition obj) throws ServerArchipelException {
		SizeDefinition sd = (SizeDefinition) obj;
		if (AppServer.getInstance().getDatabaseCode().equals("NLI")) {
			pdSortAddressSize.storeSortAddress(sd.getID(), sd.getSortAddress());
		}
		removeAllAltSizeDefinitions(sd.getID());
		addAllSizeDefinitions(sd.getAllAlternativeSizeDef());	
	}
	
	/**
	 * Takes the next ID from getTableNextID and sets it on the object before anything else needs
	 * it. It binds the 14 columns, inserts the link row through CREATELINK, and writes the
	 * descriptions to both description tables. Booleans are stored as "Y"/"N", and a missing
	 * unfinished size, grouping code or billing group is stored as a NUMERIC null.
	 */
	@Override
	public long create(PreparedStatement stmt, SizeDefinition po, long sysUserID)
			throws SQLException {
		SizeDefinition sizeDefinition = po;
		long id = 0;
		id = getTableNextID(Transaction.getConnection(), "SIZEDEFINITION");

		stmt.setLong(1, id);
		// createLink and the description helpers read po.getID(), so the ID must be set before
		// they run.
		po.setID(id);
		stmt.setString(2, sizeDefinition.getCode());
		stmt.setLong(3, sysUserID);
		stmt.setString(4, (sizeDefinition.isUnfinishedLength()) ? "Y" : "N");
		stmt.setString(5, sizeDefinition.getLegacySizeCode());
		stmt.setString(6, sizeDefinition.getWidth());
		stmt.setString(7, sizeDefinition.getLength());
		// The timestamp is taken from the application server clock at bind time, not from the
		// object.
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.setString(9, (sizeDefinition.isUsedForEmblem()) ? "Y" : "N");
		if (sizeDefinition.getUnfinishedSizeDefinition() != null) {
			stmt.setLong(10, sizeDefinition.getUnfinishedSizeDefinition().getID());
		} else {
			stmt.setNull(10, Types.NUMERIC);
		}
		stmt.setString(11, (sizeDefinition.isReserveAlternativeSize()) ? "Y" : "N");
		if (sizeDefinition.getSizeGroupingCode() != null) {
			stmt.setLong(12, sizeDefinition.getSizeGroupingCode().getID());
		} else {
			stmt.setNull(12, Types.NUMERIC);
		}
		// Bound with setInt, so the column always receives a number and never null.
		stmt.setInt(13, sizeDefinition.getExecutedBy()); 
		if(sizeDefinition.getSizeBillingGroup() != null) {
			stmt.setLong(14, sizeDefinition.getSizeBillingGroup().getID());
		}else {
			stmt.setNull(14, Types.NUMERIC);
		}
		stmt.execute();

		// link
		PreparedStatement stmtLink = Transaction.getConnection().prepareStatement(CREATELINK);
		try {
			createLink(stmtLink, sizeDefinition, sysUserID);
		} finally {
			stmtLink.close();
		}

		// Both calls receive the same description collection. The first table gets it under the
		// local id, the second under the object's ID; the two are equal because of the setID
		// above.
		pdDescriptionObject.storeDescriptions(id, sysUserID, sizeDefinition.getAllDescriptions());
		pdLinkDescriptionObject.storeDescriptions(sizeDefinition.getID(), sysUserID, sizeDefinition.getAllDescriptions());

		return id;
	}
	
	/**
	 * Expects LOAD with the size ID as its only placeholder. A missing row raises SQLException
	 * with NO_DATA_FOUND instead of leaving the object half-filled. Related objects are created as
	 * shells holding only their ID; loadDetails fills them later.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, SizeDefinition po)
			throws Exception {
		SizeDefinition sizeDefinition = po;
		ResultSet rs = null;
		try {
			stmt.setLong(1, sizeDefinition.getID());
			
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			sizeDefinition.setCode(rs.getString(2));
			sizeDefinition.setSystemUserID(rs.getLong(3));
			// A null in UNFINISHEDLENGTH or USEDFOREMBLEM would throw here, because equals is
			// called on the column value. Column 11 at the reserve flag uses "Y".equals instead,
			// so a null there reads as false.
			sizeDefinition.setUnfinishedLength(rs.getString(4).equals("Y"));
			sizeDefinition.setLegacySizeCode(rs.getString(5));
			sizeDefinition.setWidth(rs.getString(6));
			sizeDefinition.setLength(rs.getString(7));
			sizeDefinition.setTimestamp(rs.getTimestamp(8));
			sizeDefinition.setUsedForEmblem(rs.getString(9).equals("Y"));
			// getLong returns 0 for SQL NULL, so wasNull is what tells "no unfinished size" apart
			// from a real ID. For example, a NULL column gives getLong = 0 and wasNull = true, so
			// the reference is set to null.
			long relatedID = rs.getLong(10);
			if (rs.wasNull()) {
				sizeDefinition.setUnfinishedSizeDefinition(null);
			} else {
				sizeDefinition.setUnfinishedSizeDefinition(new SizeDefinition(relatedID));
			}
			sizeDefinition.setReserveAlternativeSize("Y".equals(rs.getString(11)));
			relatedID = rs.getLong(12);
			if (rs.wasNull()) {
				sizeDefinition.setSizeGroupingCode(null);
			} else {
				sizeDefinition.setSizeGroupingCode(new SizeGroupingCode(relatedID));
			}
			sizeDefinition.setExecutedBy(rs.getInt(13));	
			// Unlike the other two references, the billing group is never set to null when the
			// column is NULL. Whatever the object already held stays in place.
			relatedID = rs.getLong(14);
			if(!rs.wasNull()) {
				sizeDefinition.setSizeBillingGroup(new SizeBillingGroup(relatedID));
			}
			sizeDefinition.setAllDescriptions(pdDescriptionObject.loadDescriptions(sizeDefinition.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}
	
	@Override
	public void loadDetails(SizeDefinition	 obj) throws ServerArchipelException{
		SizeDefinition sizeDefinition = obj;
		if (sizeDefinition.getUnfinishedSizeDefinition() != null) {
			loadInfo(sizeDefinition.getUnfinishedSizeDefinition());
		}
		if (AppServer.getInstance().getDatabaseCode().equals("NLI")) {
			sizeDefinition.setSortAddress(pdSortAddressSize.getSortAddress(sizeDefinition.getID()));
		}
		if (sizeDefinition.getSizeGroupingCode() != null) {
			genericLoadInfo(sizeDefinition.getSizeGroupingCode());
		}
		sizeDefinition.setAllAlternativeSizeDef( genericLoadAll( sizeDefinition.getID(), AlternativeSizeDefinition.class ) );
		if(sizeDefinition.getSizeBillingGroup() != null) {
			genericLoadInfo(sizeDefinition.getSizeBillingGroup());
		}
	}

	@Override
	public void store(PreparedStatement stmt, SizeDefinition sizeDefinition, long sysUserID) 
			throws SQLException {
		int index = 1;

		stmt.setString(index++, sizeDefinition.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setString(index++, (sizeDefinition.isUnfinishedLength()) ? "Y" : "N");
		stmt.setString(index++, sizeDefinition.getLegacySizeCode());
		stmt.setString(index++, sizeDefinition.getWidth());
		stmt.setString(index++, sizeDefinition.getLength());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, (sizeDefinition.isUsedForEmblem()) ? "Y" : "N");
		if (sizeDefinition.getUnfinishedSizeDefinition() != null) {
			stmt.setLong(index++, sizeDefinition.getUnfinishedSizeDefinition().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setString(index++, (sizeDefinition.isReserveAlternativeSize()) ? "Y" : "N");
		if (sizeDefinition.getSizeGroupingCode() != null) {
			stmt.setLong(index++, sizeDefinition.getSizeGroupingCode().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, sizeDefinition.getExecutedBy());
		if(sizeDefinition.getSizeBillingGroup() != null) {
			stmt.setLong(index++, sizeDefinition.getSizeBillingGroup().getID());
		}else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		// After the 13 SET parameters this is position 14, matching the WHERE placeholder in
		// STORE.
		stmt.setLong(index++, sizeDefinition.getID());

		int rows = stmt.executeUpdate();
		if (rows == 0)
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

		//link
		PreparedStatement stmtLink = Transaction.getConnection().prepareStatement(STORELINK);
		try {
			storeLink(stmtLink, sizeDefinition, sysUserID);
		} finally {
			stmtLink.close();
		}

		pdDescriptionObject.storeDescriptions(sizeDefinition.getID(), sysUserID, sizeDefinition.getAllDescriptions());
		pdLinkDescriptionObject.storeDescriptions(sizeDefinition.getID(), sysUserID, sizeDefinition.getAllDescriptions());

	}

	@Override
	public ArrayList<SizeDefinition> getCollection( SelectionCriteria sc ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeDefinition> al = null;
		SizeDefinition sizeDefinition = new SizeDefinition();
		try {
			// The session language ID is written into the SQL text, so this sub-select adds no
			// bind placeholder. doBindVariables therefore binds only the criteria.
			String descrColumn = "" + getCFsDescriptionSubSelect("A.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID());
			String sqlStatement = "select A.SIZEDEFINITION_ID, A.CODE, A.SYSTEMUSER_ID, A.UNFINISHEDLENGTH, A.LEGACYSIZECODE, A.WIDTH, A.TIMESTAMP, A.LENGTH, A.USEDFOREMBLEM, " + descrColumn + " "
	            				   + ",A.UNFINISHEDSIZEDEFINITION_ID, B.CODE" 
	            				   + ", A.RESERVEALTERNATIVESIZE"
	            				   + ", A.SIZEGROUPINGCODE_ID"
	            				   + ", SGC.CODE, SGC.DESCRIPTION"
	            				   + ", A.EXECUTEDBY "
	            				   + ", A.SIZEBILLINGGROUP_ID, SBG.CODE, SBG.DESCRIPTION "
	            				   + " from SIZEDEFINITION A left outer join SIZEDEFINITION B on A.UNFINISHEDSIZEDEFINITION_ID = B.SIZEDEFINITION_ID "
					               + "                      left outer join SIZEGROUPINGCODE SGC on A.SIZEGROUPINGCODE_ID = SGC.SIZEGROUPINGCODE_ID "
	            			       + "                      left outer join SIZEBILLINGGROUP SBG on A.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID ";
			// getSQLWhere returns null when there are no conditions. In that case no WHERE clause
			// is added and no variables are bound; both checks below test the same value.
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null ) {
				sqlStatement = sqlStatement.concat(" WHERE "+sqlWhere);
			}
			sqlStatement = sqlStatement.concat(" ORDER BY A.CODE");
			
			stmt = con.prepareStatement(sqlStatement);
			if ( sqlWhere != null ) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is used only as the list's starting capacity; the list grows as rows
			// are added.
			al = new ArrayList<SizeDefinition>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				sizeDefinition = new SizeDefinition(id);
				sizeDefinition.setCode(rs.getString(2));
				sizeDefinition.setSystemUserID(rs.getLong(3));
				sizeDefinition.setUnfinishedLength( (rs.getString(4).equals("Y")) ? true : false);
				sizeDefinition.setLegacySizeCode(rs.getString(5));
				sizeDefinition.setWidth(rs.getString(6));
				// The column order here differs from LOAD: timestamp is column 7 and length is
				// column 8.
				sizeDefinition.setTimestamp(rs.getTimestamp(7));
				sizeDefinition.setLength(rs.getString(8));
				sizeDefinition.setUsedForEmblem( (rs.getString(9).equals("Y")) ? true : false);
				// The description gets the flag 'X' and the session language, taken from column
				// 10.
				sizeDefinition.addDescription(	new DescriptionObject( 'X', getSession().getCurrentLanguage(), rs.getString(10)));
				long relatedID = rs.getLong(11);
				if (rs.wasNull()) {
					sizeDefinition.setUnfinishedSizeDefinition(null);
				} else {
					sizeDefinition.setUnfinishedSizeDefinition(new SizeDefinition(relatedID));
					// The unfinished size gets only its ID and the code from the self-join B, not
					// a full load.
					sizeDefinition.getUnfinishedSizeDefinition().setCode(rs.getString(12));
				}
				sizeDefinition.setReserveAlternativeSize("Y".equals(rs.getString(13)));
				relatedID = rs.getLong(14);
				if (rs.wasNull()) {
					sizeDefinition.setSizeGroupingCode(null);
				} else {
					sizeDefinition.setSizeGroupingCode(new SizeGroupingCode(relatedID));
					sizeDefinition.getSizeGroupingCode().setCode(rs.getString(15));
					sizeDefinition.getSizeGroupingCode().setDescription(rs.getString(16));
				}
				sizeDefinition.setExecutedBy(rs.getInt(17));
				relatedID = rs.getLong(18);
				if(!rs.wasNull()) {
					sizeDefinition.setSizeBillingGroup(new SizeBillingGroup(relatedID));
					sizeDefinition.getSizeBillingGroup().setCode(rs.getString(19));
					sizeDefinition.getSizeBillingGroup().setDescription(rs.getString(20));
				}
				
				// For "NLI" databases the sort address is fetched with one extra call per row.
				if (AppServer.getInstance().getDatabaseCode().equals("NLI")) {
					sizeDefinition.setSortAddress(pdSortAddressSize.getSortAddress(sizeDefinition.getID()));
				}
				al.add(sizeDefinition);
			}
			return al;

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}  finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("code")) return "A.CODE";
		else if (property.equals("unfinishedlength")) return "A.UNFINISHEDLENGTH";
		else if (property.equals("width")) return "A.WIDTH";
		else if (property.equals("length")) return "A.LENGTH";
		else if (property.equals("description")) return getCFsDescriptionSubSelect("A.SIZEDEFINITION_ID","SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID());
		else if (property.equals("usedForEmblem")) return "A.USEDFOREMBLEM";
		else if (property.equals("unfinishedsizedefinition_code")) return "B.CODE";
		else if (property.equals("sizegroupingcode_id")) return "A.SIZEGROUPINGCODE_ID";
		else if (property.equals("SGC.CODE")) return "SGC.CODE";
		else if (property.equals("SGC.DESCRIPTION")) return "SGC.DESCRIPTION";
		else if  (property.equals("sizebillinggroup_id")) return "A.SIZEBILLINGGROUP_ID";
		else 
			throw new IllegalArgumentException("Wrong property : "+property);
	}

	@Override
	public String getDescription( long parentID, long languageID ) throws ServerArchipelException {
		try {
			return pdDescriptionObject.getDescription(parentID, languageID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle( ex );
			return null;
		}
	}

	@Override
	public long getSizeStarID() throws ServerArchipelException {

		if (sizeStarID == -999) throw 
			new ExhaustedResultSetException( getResourceBundle().getString("No_data_found"));  
		if (sizeStarID != -1) return sizeStarID;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id = -1;
		try {
			String sqlStatement = "select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			// Only the first matching row is used if several sizes have the code '*'.
			if (rs.next()) {
				id = rs.getLong(1);
			} else {
				// The "not found" mark is set before throwing. The exception is raised inside the
				// try, so it goes through ExceptionHandlerServer.handle like any other failure.
				synchronized (PDSizeDefinition.class) {
					sizeStarID = -999;
				}
				throw new ExhaustedResultSetException( getResourceBundle().getString("No_data_found"));  
			}
		} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		finally {
			DbUtils.close(rs, stmt);
		}
		// Writes to the shared static are synchronized on the class object. Reads at the top of
		// the method are not.
		synchronized (PDSizeDefinition.class) {
			sizeStarID = id;
		}
		return id; 
	}

	// cached ID of the '*' size: -1 = not loaded yet, -999 = no such size in the database
	private static long sizeStarID = -1;

	/**
	 * Updates the link row using the transaction's connection and the current system user.
	 */
	public void storeLink ( SizeDefinition size ) throws ServerArchipelException 
	{ 
		storeLink ( Transaction.getConnection(), size, getSysUserID() ); 
	}
	/**
	 * Prepares STORELINK on the given connection and delegates to the PreparedStatement overload.
	 * Failures, including errors while closing, go to ExceptionHandlerServer.handle instead of
	 * propagating as SQLException.
	 */
	public void storeLink(Connection con, SizeDefinition size, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(STORELINK);
			storeLink(stmt, size, sysUserID);		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Binds code, user, current timestamp and size ID in STORELINK's order. It closes the
	 * statement itself after executing, so a caller must not reuse it.
	 */
	public void storeLink(PreparedStatement stmt,
			SizeDefinition size, long sysUserID) throws SQLException {

		stmt.setString(1, size.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, size.getID());
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Sets productSizeDefined on each SizeDefinition in the list with one query instead of one per
	 * size. A size counts as defined when the customer's product list has an active entry for the
	 * product, either for that size or for the '*' size. An empty or null list returns at once,
	 * before the '*' ID is looked up.
	 */
	@Override
	public void loadProductAllSizeDefined(ArrayList productContractSizeDefList, long customerID, long prodID) 
			throws ServerArchipelException {
		if (productContractSizeDefList == null || productContractSizeDefList.isEmpty()) {
			return;
		}
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date now = new Date(System.currentTimeMillis());
		Map<Long, String> productSizeDefinedMap = new HashMap<>();
		// The list is a raw ArrayList, so each element is cast to SizeDefinition to take its ID
		// for the IN condition.
		List<Long> sizeIDsList = (List<Long>) productContractSizeDefList.stream().map(size -> ((SizeDefinition) size).getID()).collect(Collectors.toList());
		long sizeStarID = getSizeStarID();
		try {
			// Five placeholders in order: customer, product, '*' size ID, and today twice, for
			// DATEINACTIVE > today and DATEACTIVE <= today. Example: sizes 10 and 20, '*' size 5,
			// and one active PRODUCTLISTPERCUSTOMER row for this customer and product with size 5.
			// Then both 10 and 20 map to 'Y', because the '*' row matches every size.
			String LOAD_SIZE_DEFINED = "select SZ.SIZEDEFINITION_ID,\r\n"
					+ "       case\r\n"
					+ "         when exists (select 1\r\n"
					+ "                 from PRODUCTLISTPERCUSTOMER PLPC\r\n"
					+ "                where PLPC.CUSTOMER_ID = ?\r\n"
					+ "                  and PLPC.PRODUCT_ID = ?\r\n"
					+ "                  and (PLPC.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID or\r\n"
					+ "                      PLPC.SIZEDEFINITION_ID = ?)\r\n"
					+ "                  and PLPC.DATEINACTIVE > ?\r\n"
					+ "                  and PLPC.DATEACTIVE <= ?) then\r\n"
					+ "          'Y'\r\n"
					+ "         else\r\n"
					+ "          'N'\r\n"
					+ "       end\r\n"
					+ "  from SIZEDEFINITION SZ\r\n"
					+ "   where " 
							+ ABSUtil.prepareConditionsForSqlInSplitted("SZ.SIZEDEFINITION_ID", sizeIDsList, sizeIDsList.size());
			
			stmt = Transaction.getConnection().prepareStatement(LOAD_SIZE_DEFINED);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, prodID);
			stmt.setLong(index++, sizeStarID);
			stmt.setDate(index++, now);
			stmt.setDate(index++, now);
			rs = stmt.executeQuery();
			// No rows at all, for example when none of the IDs exist in SIZEDEFINITION, is
			// reported as ExhaustedResultSetException through the handler rather than as an empty
			// result.
			if (!rs.next()) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			do {
				productSizeDefinedMap.put(rs.getLong(1), rs.getString(2));
			} while(rs.next());
			Iterator it = productContractSizeDefList.iterator();
			SizeDefinition sizeDefinition;
			while (it.hasNext()) {
				sizeDefinition = (SizeDefinition) it.next();
				// equalsIgnoreCase on the literal copes with IDs missing from the map: the lookup
				// gives null, and the flag becomes false.
				sizeDefinition.setProductSizeDefined("Y".equalsIgnoreCase(productSizeDefinedMap.get(sizeDefinition.getID())));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "");
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, "");
			}
		}
	}
	
	@Override
	public void loadProductSizeDefined(SizeDefinition size, long customerID, long prodID) 
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date now = new Date(System.currentTimeMillis());
		long sizeStarID = getSizeStarID();
		try {
			String LOAD_SIZE_DEFINED = " select " + PDWearerInventory.getExistPLPCForWearerInventory(null, true, false) + "   from SIZEDEFINITION where sizedefinition_id = ? ";
			stmt = Transaction.getConnection().prepareStatement(LOAD_SIZE_DEFINED);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, prodID);
			stmt.setLong(index++, size.getID());
			stmt.setLong(index++, sizeStarID);
			stmt.setDate(index++, now);
			stmt.setDate(index++, now);
			stmt.setLong(index++, size.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			// A null in the first column would throw here; the exception goes to the handler.
			size.setProductSizeDefined(rs.getString(1).equalsIgnoreCase("Y"));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "");
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, "");
			}
		}
	}

	/**
	 * Inserts the link row using the transaction's connection and the current system user.
	 */
	public void createLink ( SizeDefinition size ) throws ServerArchipelException 
	{ 
		createLink ( Transaction.getConnection(), size, getSysUserID() ); 
	}
	/**
	 * Prepares CREATELINK on the given connection and delegates to the PreparedStatement overload.
	 * Failures go to ExceptionHandlerServer.handle.
	 */
	public void createLink(Connection con, SizeDefinition size, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(CREATELINK);
			createLink(stmt, size, sysUserID);		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * The link row reuses the size ID as its own ID, so each size has exactly one link row with
	 * the same key. The statement is closed after executing.
	 */
	public void createLink(PreparedStatement stmt,
						   SizeDefinition size, 
						   long sysUserID) throws SQLException {
		
		stmt.setLong(1, size.getID());
		stmt.setLong(2, size.getID());
		stmt.setString(3, size.getCode());
		stmt.setString(4, size.getLegacySizeCode());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		stmt.close();
	}

	@Override
	protected void actionsBeforeRemovePO(long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update sizedefinition_link set sizedefinition_id = null, "
					+ "SYSTEMUSER_ID = ? , "
					+ "TIMESTAMP = ? "
					+ "where sizedefinition_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, sizeDefinitionID);
			stmt.executeUpdate();
			// The first statement is closed before stmt is reassigned. Without that it would stay
			// open, since finally closes only the last one.
			stmt.close();
			sqlStatement = "delete from olditemtonewitem where newsizedefinition_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sizeDefinitionID);
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	@Override
	public ArrayList getAllSizeDefinitions(long languageID, boolean onlyActive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT SIZEDEFINITION_ID, CODE, "
					+ PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION")
					+ "  FROM SIZEDEFINITION ";
			sqlStatement = sqlStatement.concat(" ORDER BY CODE ");
			stmt = con.prepareStatement(sqlStatement);
			// The two-argument sub-select carries the query's only placeholder, which receives the
			// requested language.
			stmt.setLong(1, languageID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				SizeDefinition sdef = new SizeDefinition(rs.getLong(1));
				sdef.setCode(rs.getString(2));
				String description = rs.getString(3);
				if (description == null) {
					description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", sdef.getID(),
							getSession().getCurrentLanguage().getID(),
							getSession().getLocale());
				}
				sdef.addDescription(new DescriptionObject('X', null, description));
				al.add(sdef);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}
	
	@Override
	public long getUnfinishedSizeID(long productID, long sizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select a.unfinishedsizedefinition_id from sizedefinition a, productsize b where a.sizedefinition_id = ? and a.sizedefinition_id = b.sizedefinition_id and b.product_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sizeID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return 0;
			}
			return rs.getLong(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long getSpecialSizeID() {
		long id = -1;
		try {
			id = getSizeStarID();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Special_size"));
		}
		return id;
	}

	@Override
	public ArrayList getAllStockRoomSize(long locationID, long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = null;
		String sqlStatement = null;
		try {
			String descrColumn = "" + getCFsDescriptionSubSelect("S.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID());
			sqlStatement = "select distinct  s.sizedefinition_id , s.code ,  " + descrColumn +
					" from stockreservationpergrade srg, stockdefinitionperitem sdi, stockquantity sq , sizedefinition s  " +
					" where  srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id and  " +
					" sq.stockreservationpergrade_id = srg.stockreservationpergrade_id and   " +
					" sq.stockroomlocation_id = ? and " +
					" sdi.product_id = ?   and " +
					" sdi.sizedefinition_id = s.sizedefinition_id " +
					"ORDER BY s.code ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, locationID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();
			all = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				SizeDefinition sd = new SizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				String description = rs.getString(3);
				if (description == null) {
					description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", sd.getID(),
							getSession().getCurrentLanguage().getID(),
							getSession().getLocale());
				}
				sd.addDescription(new DescriptionObject('X', null, description));
				all.add(sd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return all;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}
	
	/**
	 * Inserts each alternative size whose dbFlag is not 'D' as a new row. It relies on the callers
	 * having deleted all existing rows for the size first, which removeAllAltSizeDefinitions does
	 * just before. A null or empty list inserts nothing, which leaves the size with no
	 * alternatives.
	 */
	private void addAllSizeDefinitions(ArrayList altSizeDefs) throws ServerArchipelException {
		if (altSizeDefs == null || altSizeDefs.size() == 0) {
			return;
		}
		try {
			Iterator it = altSizeDefs.iterator(); 
			while (it.hasNext()) {
				AlternativeSizeDefinition asd = (AlternativeSizeDefinition) it.next();
				if (asd.getDbFlag() != 'D') {
					genericCreate(asd);
				}
			}	
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	/**
	 * Deletes every alternative size of the size. Errors go to the handler instead of stopping the
	 * caller.
	 */
	private void removeAllAltSizeDefinitions (long sizeID) throws ServerArchipelException {
		try {
			pdAlternativeSizeDefinition.removeAllPerSize(sizeID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	@Override
	public long getUnfinishedSizeID(long sizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select a.unfinishedsizedefinition_id from sizedefinition a "
					+ " where a.unfinishedsizedefinition_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sizeID);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return 0;
			}
			return rs.getLong(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@Override
	public ArrayList getAllSizesForConversion(long customerID, String customerField, long productID) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = null;
		String sqlStatement = null;
		try {
			// customerField is written into the SQL text as a column name of customer c. It
			// appears in two places, and customerID is bound to both.
			sqlStatement = "  select sd.sizedefinition_id,          sd.code     " +
					"                                    from sizedefinition sd    " +
					"                                    where sd.sizedefinition_id in (             select plpc.sizedefinition_id                           " +
					"                                                                    from productlistpercustomer plpc, customer c                   " +
					"                                                                    where plpc.customer_id = c.customer_id                         " +
					"                                                                      and plpc.dateactive <= ?                                     " +
					"                                                                      and plpc.dateinactive > ?                                    " +
					"                                                                      and plpc.product_id = ?                                      " +
					"                                                                      and c." + customerField +" = ? " +
					"                                                                 union" +
					"                                                                 select ps.sizedefinition_id                               " +
					"                                                                       from productsize ps                                      " +
					"                                                                       where ps.product_id = ?                                  " +
					"                                                                         and exists (                                           " +
					"                                                                               select plpc.sizedefinition_id                    " +
					"                                                                               from productlistpercustomer plpc, customer c     " +
					"                                                                               where plpc.customer_id = c.customer_id           " +
					"                                                                                 and plpc.dateactive <= ?                       " +
					"                                                                                 and plpc.dateinactive > ?                      " +
					"                                                                                 and plpc.product_id = ?                        " +
					"                                                                                 and plpc.sizedefinition_id = ?                 " +
					"                                                                                 and c." +customerField+" = ?  " +
					"                                                                               )          )  ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Ten parameters in order: today twice, product, customer for the first part; then
			// product, today twice, product, '*' ID, customer for the union.
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, productID);
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, getSizeStarID());
			stmt.setLong(idx++, customerID);
			rs = stmt.executeQuery();


			resultArrayList = new ArrayList(rs.getFetchSize() );
			while (rs.next()) {
				idx = 1;
				SizeDefinition size = new SizeDefinition(rs.getLong(idx++));
				ProductConversionSize pcs = new ProductConversionSize();
				pcs.setSourceSizeDefinition(size);
				pcs.setDbFlag('I');
				size.setCode(rs.getString(idx++));
				resultArrayList.add(pcs);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultArrayList;
	}
	
	/**
	 * Lists the wearer inventories for a product across the customers matched on customerField.
	 * Each row gives a DTO with customer and wearer data and a WearerInventory with its finishing
	 * method, size and optional emblem template. Each pair is wrapped in a ProductConvWrInventory
	 * flagged 'I'.
	 */
	@Override
	public ArrayList<ProductConvWrInventory> getAllProductConvWrInventories(long customerID, 
				String customerField, long productId, java.sql.Date startDate) 
				throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList <ProductConvWrInventory> ret = null;
		try {
			String sqlStatement = "SELECT we.weareremployment_id, c.customer_id, c.customernumber, c.name, w.wearernumber, w.fullname, we.sequencenumber \n"
					+ "       , wi.wearerinventory_id, wi.dateactive, wi.dateinactive, wi.maxinventory, wi.maxfreeofcharge \n"
					+ "       , wi.finishingmethod_id, fm.code \n "
					+ "       , wi.sizedefinition_id, sz.code \n"
					+ "       , wi.emblemtemplate_id, et.code, et.description \n"
					+ "FROM wearerinventory wi \n"
					+ "        LEFT OUTER JOIN emblemtemplate et ON wi.emblemtemplate_id = et.emblemtemplate_id \n"
					+ "     , weareremployment we, wearer w, customer c \n"
					+ "     , finishingmethod fm, sizedefinition sz \n"
					+ "WHERE wi.weareremployment_id = we.weareremployment_id \n"
					+ "      AND we.wearer_id = w.wearer_id \n"
					+ "      AND w.customer_id = c.customer_id \n"
					+ "      AND fm.finishingmethod_id = wi.finishingmethod_id \n"
					+ "      AND sz.sizedefinition_id = wi.sizedefinition_id \n"
					+ "      AND c." + customerField +" = ? \n"
					+ "      AND wi.product_id = ? \n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, productId);
			rs = stmt.executeQuery();
			ret = new ArrayList <ProductConvWrInventory> ( rs.getFetchSize() );
			ProductConvWrInventory p = null;
			DTOProductConvWrInventory dto = null;
			WearerInventory wi = null;
			long id = -1L;
			while(rs.next()) {
				idx = 1;
				dto = new DTOProductConvWrInventory(rs.getLong(idx++));
				dto.setCustomerId(rs.getLong(idx++));
				dto.setCustomerNumber(rs.getLong(idx++));
				dto.setCustomerName(rs.getString(idx++));
				dto.setWearerNumber(rs.getLong(idx++));
				dto.setWearerName(rs.getString(idx++));
				dto.setWearerEmploymentSequenceNumber(rs.getInt(idx++));
				
				wi = new WearerInventory(rs.getLong(idx++));
				wi.setDateActive(rs.getDate(idx++));
				wi.setDateInActive(rs.getDate(idx++));
				wi.setMaxInventory(rs.getInt(idx++));
				wi.setMaxFreeOfCharge(rs.getInt(idx++));
				wi.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				wi.getFinishingMethod().setCode(rs.getString(idx++));
				wi.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				wi.getSizeDefinition().setCode(rs.getString(idx++));
				// Column 17 is the emblem template ID. If it is NULL, idx is moved past its code
				// and description (18 and 19) so the index stays aligned with the column list; a
				// column read after this point would then start at 20.
				id = rs.getLong(idx++);
				if(!rs.wasNull()) {
					wi.setEmblemTemplate(new EmblemTemplate(id));
					wi.getEmblemTemplate().setCode(rs.getString(idx++));
					wi.getEmblemTemplate().setDescription(rs.getString(idx++));
				} else {
					idx++;
					idx++;
				}
				
				p = new ProductConvWrInventory();
				p.setDbFlag('I');
				p.setDtoWearerInfo(dto);
				p.setWearerInventory(wi);
				ret.add(p);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return ret;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}
	
	/**
	 * Sets STANDARDLENGTH from 'Y' to 'N' on every PRODUCTSIZE row of the size. On create this
	 * always happens. On store it happens only when the size's grouping code changes, with "no
	 * grouping code" counted as -1 on both sides. For example, a stored grouping 7 with the new
	 * value 7 returns early, while 7 with the new value null (-1) resets the rows.
	 */
	protected void updateProductSizeStandardLength(PersistentObject obj, boolean forCreate) throws ServerArchipelException {
		SizeDefinition sd = (SizeDefinition) obj;

		if (!forCreate) {
			long actualSizeGroupingCodeID = -1L;
			long updatedSizeGroupingCodeID = -1L;

			//confrontiamo la size-grouping-id attuale della taglia con quella attesa a seguito dell'update
			String sqlString = " SELECT SD.SIZEGROUPINGCODE_ID FROM SIZEDEFINITION SD WHERE 1 = 1 ";
			SelectionCriteria sc = new SelectionCriteria();
			// The condition is added through SelectionCriteria with the size ID as a Long value.
			// selectOneColumnGeneric then reads the current SIZEGROUPINGCODE_ID from the database,
			// not from the object.
			sc.addCondition("SD.SIZEDEFINITION_ID", 1, Long.valueOf(sd.getID()), 9);
			// ABSUtil.toInt receives -1 as its fallback, and its int result is widened to long for
			// the comparison.
			actualSizeGroupingCodeID = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
			updatedSizeGroupingCodeID = (sd.getSizeGroupingCode() != null) ? sd.getSizeGroupingCode().getID() : -1L;
			//se le due size-grouping-id coincidono non serve invalidare prodottiW
			if (updatedSizeGroupingCodeID == actualSizeGroupingCodeID) {
				return;
			}
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = " UPDATE PRODUCTSIZE PS "
					+ "       SET PS.STANDARDLENGTH = 'N' "
					+ "   WHERE PS.SIZEDEFINITION_ID = ? "
					+ "      AND PS.STANDARDLENGTH = 'Y' ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sd.getID());
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null ) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	@Override
	public List<SizeDTO> getAllSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds) throws ServerArchipelException {
		if (customerIDList == null || customerIDList.isEmpty()) return null;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeDTO> list = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select s.sizedefinition_id,\n"
					+ "       nvl((select description\n"
					+ "             from sizedefinition_desc sd\n"
					+ "            where sd.sizedefinition_id = s.sizedefinition_id\n"
					+ "              and sd.language_id = ?),\n"
					+ "           s.code) description\n"
					+ "  from sizedefinition s\n"
					+ " where s.sizedefinition_id in\n"
					+ "       (select ps.sizedefinition_id\n"
					+ "          from productsize ps\n"
					+ "         where ps.product_id in\n"
					+ "               (select p.product_id\n"
					+ "                  from product p\n"
					+ "                 where p.typeofmerchandise <= 3\n"
					+ "                   and p.product_id in\n"
					+ "                       (select pl.product_id\n"
					+ "                          from productlistpercustomer pl\n"
					+ "                         where " + ABSUtil.prepareConditionsForSqlInSplitted("PL.CUSTOMER_ID", 
							customerIDList, customerIDList.size()) + "))) " 
					+ (rsContractsProdIds != null && rsContractsProdIds.size() > 0 ? 
							" union\n"
							+ "	select s.sizedefinition_id,  \r\n"
							+ "             nvl((select description  \r\n"
							+ "                   from sizedefinition_desc sd  \r\n"
							+ "                  where sd.sizedefinition_id = s.sizedefinition_id  \r\n"
							+ "                    and sd.language_id = ?),  \r\n"
							+ "                 s.code) description  \r\n"
							+ "        from sizedefinition s, productsize ps  \r\n"
							+ "				 where s.sizedefinition_id = ps.sizedefinition_id\r\n"
							+ "        and " + ABSUtil.prepareConditionsForSqlInSplitted("PS.PRODUCT_ID", 
									rsContractsProdIds, rsContractsProdIds.size()) : "");
			// Only the language placeholders are bound here, one per SELECT. The second exists
			// only when the union was appended, so the same condition guards both the SQL and the
			// binding.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			if (rsContractsProdIds != null && rsContractsProdIds.size() > 0)
				stmt.setLong(2, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			list = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				SizeDTO sizeDTO = new SizeDTO();
				sizeDTO.setId(rs.getLong(1));
				sizeDTO.setSizeDescription(rs.getString(2));
				list.add(sizeDTO);
			}			
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return list;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	@Override
	public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID, long aggSupplierProductSizeID) 
			throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SizeDefinition size = null;
		try {
			String sqlStatement = " SELECT sd.sizedefinition_id, sd.code "
					+ "  FROM productsize ps, sizedefinition sd "
					+ " WHERE ps.sizedefinition_id = sd.sizedefinition_id "
					+ "   AND ps.product_id = ? "
					+ "   AND sd.code = (SELECT sd2.code "
					+ "                    FROM aggsupplierproductsize aggsps, sizedefinition sd2 "
					+ "                   WHERE aggsps.sizedefinition_id = sd2.sizedefinition_id "
					+ "                     AND aggsps.aggsupplierproductsize_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, aggSupplierProductSizeID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				size = new SizeDefinition(rs.getLong(1));
				size.setCode(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return size;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return size;
	}
	
	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SizeDefinition> resultArrayList = new ArrayList<SizeDefinition>();
		String sqlStatement = null;
		try {
			sqlStatement = "  SELECT SD.SIZEDEFINITION_ID, SD.CODE,\n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(getSession().getCurrentLanguage().getID()))+
					"  FROM SIZEDEFINITION SD, PRODUCTSIZE PS\n" +
					" WHERE PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" +
					"   AND EXISTS (SELECT 1\n" +
					"          FROM PRODSIZEAGGSUPPLPRODSIZE PSA\n" +
					"         WHERE PS.PRODUCT_ID = PSA.PRODUCT_ID\n" +
					"						AND PSA.SIZEDEFINITION_ID =SD.SIZEDEFINITION_ID\n" +
					"           AND PSA.AGGSUPPLIERPRODUCTSIZE_ID = ?\n" +
					"           AND PSA.PRODUCT_ID = ?)\n" +
					"			ORDER BY PS.SEQUENCENUMBER";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, aggSupplierProductSizeID);
			stmt.setLong(idx++, productID);
			rs = stmt.executeQuery();

			while (rs.next()) {
				idx = 1;
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(idx++));
				sizeDefinition.setCode(rs.getString(idx++));
				sizeDefinition.addDescription(new DescriptionObject('X',
						getSession().getCurrentLanguage(), rs.getString(idx++)));
				resultArrayList.add(sizeDefinition);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultArrayList;
	}
	
	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SizeDefinition> resultArrayList = new ArrayList<SizeDefinition>();
		String sqlStatement = null;
		try {
			sqlStatement = "  SELECT SD.SIZEDEFINITION_ID, SD.CODE,\n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(getSession().getCurrentLanguage().getID()))+
					"  FROM SIZEDEFINITION SD, PRODUCTSIZE PS\n" +
					" WHERE PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" +
					"   AND EXISTS (SELECT 1\n" +
					"          FROM PRODSIZEAGGSUPPLPRODSIZE PSA, AGGSUPPLIERPRODUCTSIZE ASPS\n" +
					"         WHERE PSA.PRODUCT_ID = PS.PRODUCT_ID\n" +
					"           AND PSA.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" +
					"           AND PSA.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID\n" +
					"           AND ASPS.AGGSUPPLIERPRODUCT_ID = ?\n" +
					"           AND PSA.PRODUCT_ID = ?)\n" +
					"			ORDER BY PS.SEQUENCENUMBER";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, aggSupplierProductID);
			stmt.setLong(idx++, productID);
			rs = stmt.executeQuery();

			while (rs.next()) {
				idx = 1;
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(idx++));
				sizeDefinition.setCode(rs.getString(idx++));
				sizeDefinition.addDescription(new DescriptionObject('X',
						getSession().getCurrentLanguage(), rs.getString(idx++)));
				resultArrayList.add(sizeDefinition);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultArrayList;
	}
	
	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SizeDefinition> resultArrayList = new ArrayList<SizeDefinition>();
		String sqlStatement = null;
		try {
			sqlStatement = "  SELECT SD.SIZEDEFINITION_ID, SD.CODE,\n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(getSession().getCurrentLanguage().getID()))+
					"  FROM SIZEDEFINITION SD, PRODUCTSIZE PS\n" +
					" WHERE PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" +
					"   AND EXISTS (SELECT 1\n" +
					"          FROM PRODSIZEAGGSUPPLPRODSIZE PSA, AGGSUPPLIERPRODUCTSIZE ASPS, AGGSUPPLIERPRODUCT ASP\n" +
					"         WHERE PSA.PRODUCT_ID = PS.PRODUCT_ID\n" +
					"           AND PSA.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" +
					"           AND PSA.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID\n" +
					"           AND ASPS.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID\n" +
					"           AND ASP.SUPPLIERMODEL_ID = ?\n" +
					"           AND PSA.PRODUCT_ID = ?)\n" +
					"			ORDER BY PS.SEQUENCENUMBER";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, supplierModelID);
			stmt.setLong(idx++, productID);
			rs = stmt.executeQuery();

			while (rs.next()) {
				idx = 1;
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(idx++));
				sizeDefinition.setCode(rs.getString(idx++));
				sizeDefinition.addDescription(new DescriptionObject('X',
						getSession().getCurrentLanguage(), rs.getString(idx++)));
				resultArrayList.add(sizeDefinition);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultArrayList;
	}
	
	@Override
	public List<DTOCode> findAllSizeDefinitionsForProcessBuffer(long productID, long plantID) throws ServerArchipelException {
		String sql = "SELECT DISTINCT sd.sizedefinition_id, sd.description "+
					 "  FROM uniqueitembufferinfo ubi JOIN sizedefinition_desc sd ON sd.sizedefinition_id = ubi.sizedefinition_link_id "+
					 " WHERE ubi.plant_id = ? "+
					 "   AND ubi.product_link_id = ? " +
					 "   AND sd.language_id = ?";

		List<DTOCode> sizeDefinitions = new ArrayList<DTOCode>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, plantID);
			stmt.setLong(2, productID);
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCode sizeDefinition = new DTOCode(rs.getLong(1),"", rs.getString(2));
				sizeDefinitions.add(sizeDefinition);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return sizeDefinitions;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizeDefinitions;
	}
	
	@Override
	public List<ItemDispenseSizeDefinitionDTO> getAllSizeDefinition(List<Long> sizeDefinitionIds, long languageId)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ItemDispenseSizeDefinitionDTO> sizeDefinitionList = new ArrayList<ItemDispenseSizeDefinitionDTO>();
		try {
			String sqlStatement = "select S.SIZEDEFINITION_ID, \r\n"
					+ "       S.CODE, \r\n"
					+ "       NVL((select DESCRIPTION \r\n"
					+ "              from SIZEDEFINITION_DESC SD \r\n"
					+ "             where SD.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \r\n"
					+ "               and SD.LANGUAGE_ID = ?), \r\n"
					+ "       S.CODE) DESCRIPTION \r\n"
					+ "  from SIZEDEFINITION S \r\n"
					+ " where "
					+ ABSUtil.prepareConditionsForSqlInSplitted("S.SIZEDEFINITION_ID",
							sizeDefinitionIds, sizeDefinitionIds.size());
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, languageId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				ItemDispenseSizeDefinitionDTO sizeDef = new ItemDispenseSizeDefinitionDTO();
				sizeDef.setId(rs.getLong(index++));
				sizeDef.setCode(rs.getString(index++));
				sizeDef.setDescription(rs.getString(index++));
				sizeDefinitionList.add(sizeDef);
			}
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return sizeDefinitionList;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizeDefinitionList;
	}
	
	@Override
	public SizeBillingGroup loadSizeBillingGroupForSpecificSize(long sizedefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SizeBillingGroup sizeBillingGroup = null;
		try {
			String sqlStatement = "select SD.SIZEBILLINGGROUP_ID, SBG.CODE, SBG.DESCRIPTION \r\n"
					+ "  from SIZEDEFINITION SD, SIZEBILLINGGROUP SBG \r\n"
					+ " where SD.SIZEDEFINITION_ID = ? \r\n"
					+ "   and SBG.SIZEBILLINGGROUP_ID = SD.SIZEBILLINGGROUP_ID \n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, sizedefinitionID);
			rs = stmt.executeQuery();
			if(rs.next()) {
				idx =1;
				sizeBillingGroup = new SizeBillingGroup(rs.getLong(idx++));
				sizeBillingGroup.setCode(rs.getString(idx++));
				sizeBillingGroup.setDescription(rs.getString(idx++));
			}
		}catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return sizeBillingGroup;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizeBillingGroup;
	}

	@Override
	public long getSizeDefinitionByCode(String sizeDefinitionCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long sizeDefinitionID = -1;
		try {
			String sqlStatement = "select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, sizeDefinitionCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				sizeDefinitionID = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return sizeDefinitionID;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizeDefinitionID;
	}
	
	@Override
	public Collection getAllDescriptions(long sizeDefinitionID) throws ServerArchipelException {
		Collection result = Collections.emptyList();

		try {
			result = pdDescriptionObject.loadDescriptions(sizeDefinitionID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		return result;		
	}
	
	@Override
	public String getSizeDefinitionCode(long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select SD.CODE from SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sizeDefinitionID);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return "";
			}
			return rs.getString(1);
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@Override
	public void loadSizeDefinitionCodeAndDescription(SizeDefinition sizeDefinition) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			sqlStatement =
				"select SD.CODE,\r\n"+
				"       (select SDD.DESCRIPTION\r\n"+
				"          from SIZEDEFINITION_DESC SDD\r\n"+
				"         where SDD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n"+
				"           and SDD.LANGUAGE_ID = ?) DESCRIPTION\r\n"+
				"  from SIZEDEFINITION SD\r\n"+
				" where SD.SIZEDEFINITION_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, sizeDefinition.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				int idx = 1;
				sizeDefinition.setCode(rs.getString(idx++));
				sizeDefinition.setDescription(rs.getString(idx++));
			}
		}catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
