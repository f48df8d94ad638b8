/*
 * Maps finishing-method rows in the FINISHINGMETHOD table to FinishingMethod objects and back, and
 * answers the lookup queries other layers need about them. The constructor sets the CREATE, STORE,
 * LOAD and REMOVE statements that the base delegate prepares and hands to create, store and
 * loadInfo. Those three bind parameters or read columns strictly by position, so each must stay in
 * step with its SQL string. Descriptions, special-charge links and sort addresses are kept through
 * helper delegates. The create, store and remove hooks keep the emblem-default and
 * stock-replenishment-default flags on one row.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.IRouteAssistantBasicWebServices;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductConversionFM;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.garment.PDSortAddressFinishingMethod;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dto.ra.FinishingMethodDTO;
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
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDFinishingMethod extends PersistenceDelegate<FinishingMethod>
	implements IPDFinishingMethod {

  /**
   * Reads and writes the per-language description rows; it is pointed at FINISHINGMETHOD_DESC in
   * initialize, so description calls only work after that step.
   */
  private final DescriptionObjectPDHelper pdDescriptionObject;
  /**
   * Keeps the FINISHINGMETHODCHARGE links between a finishing method and its special charges,
   * using the three charge statements declared at the end of the class.
   */
  private IPDSpecialCharge pdSpecialCharge;
  /**
   * Used only to get the ID of the '*' size definition, which loadProductSizeFMDefined binds next
   * to the requested size.
   */
  private IPDSizeDefinition pdSizeDefinition;
  /**
   * Reads and writes the sort address of a finishing method by its ID; used by getCollection,
   * loadDetails, loadSortAddress and the after-create hook.
   */
  private PDSortAddressFinishingMethod pdSortAddressFinishingMethod;

  /**
   * Builds the four base statements. The order of the '?' markers in each one sets the order of
   * the setXxx calls in create and store, and the order of the getXxx calls in loadInfo.
   */
  @Autowired
  public PDFinishingMethod(final DescriptionObjectPDHelper dobjPDHelper) {
	pdDescriptionObject = dobjPDHelper;
	// Fourteen markers, with the new ID first; create binds them in this same order.
	CREATE =
		"insert into FINISHINGMETHOD (finishingmethod_id, code, active, "
		+ "systemuser_id, timestamp, washtype, printstickeratoutscan, " + " PRICEFACTOR, CREDITFOAPALCODE, EMBLEMDEFAULT, MAXSORT, COLOR, STOCKREPLENISHMENTDEFAULT, CHIPPED) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	REMOVE =
		"delete from FINISHINGMETHOD where finishingmethod_id = ?";
	// Thirteen SET markers and then the ID in the WHERE clause, so store binds the ID last as the
	// 14th parameter.
	STORE =
		"update FINISHINGMETHOD set code = ?, active = ?, systemuser_id = ?, "
		+ " timestamp = ?, washtype = ?, printstickeratoutscan = ?, "
		+ " PRICEFACTOR = ?, CREDITFOAPALCODE = ?, EMBLEMDEFAULT = ?, MAXSORT = ?, COLOR =?, STOCKREPLENISHMENTDEFAULT = ?, CHIPPED = ? where finishingmethod_id = ?";
	// finishingmethod_id is selected as column 1 although loadInfo already knows it; loadInfo
	// starts reading at column 2.
	LOAD =
		"select finishingmethod_id, code, active, systemuser_id, timestamp, washtype, printstickeratoutscan, PRICEFACTOR, CREDITFOAPALCODE, EMBLEMDEFAULT, MAXSORT, "
		+ "COLOR, STOCKREPLENISHMENTDEFAULT, CHIPPED from "
		+ "FINISHINGMETHOD where finishingmethod_id = ? ";
  }

  @PostConstruct
  public void initialize() {
	// Must run before any description is loaded or stored, because the helper needs the
	// description table name. As a @PostConstruct method it runs after the constructor and
	// injection and before the bean is used.
	pdDescriptionObject.initialize("FINISHINGMETHOD_DESC");
  }

  /**
   * Binds the 13 SET values of STORE plus the ID, then writes the descriptions. Booleans are
   * stored as 'Y'/'N', and the timestamp is always the current time rather than the object's
   * value.
   */
  @Override
  public void store(final PreparedStatement stmt, final FinishingMethod po, final long sysUserID)
  throws Exception {

	FinishingMethod finishingMethod = (FinishingMethod) po;
	int col = 1;
	stmt.setString(col++, finishingMethod.getCode());
	stmt.setString(col++, finishingMethod.isActive() ? "Y" : "N");
	stmt.setLong(col++, sysUserID);
	stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
	stmt.setInt(col++, finishingMethod.getWashType());
	stmt.setString(col++, finishingMethod.isPrintStickerAtOutscan() ? "Y" : "N");
	stmt.setInt(col++, finishingMethod.getPriceFactor());
	stmt.setString(col++, finishingMethod.getCreditFoapalCode());
	stmt.setString(col++, finishingMethod.isEmblemDefault() ? "Y" : "N");
	stmt.setLong(col++, finishingMethod.getMaxSort());
	stmt.setString(col++, finishingMethod.getColor());
	stmt.setString(col++, finishingMethod.isStockReplenishmentDefault() ? "Y" : "N");
	stmt.setString(col++, finishingMethod.isChipped() ? "Y" : "N");
	stmt.setLong(col++, po.getID());
	int rows = stmt.executeUpdate();
	// Zero rows means no row has this ID. It is reported as a NO_DATA_FOUND SQLException, and the
	// descriptions are then left unwritten.
	if (rows == 0) {
	  throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}
	pdDescriptionObject.storeDescriptions(finishingMethod.getID(), sysUserID,
	  finishingMethod.getAllDescriptions());
  } // end store

  /**
   * Stores the 'default' emblem field for the FM. All other FMs are updated
   * so they are no longer the emblem default.
   * 
   * @param fmID
   *          the FM that keeps the emblem default
   *
   * @throws Exception
   *           if any error happens updating the database.
   */
  public void storeEmblemDefaultFM(final long fmID) throws Exception {
	Connection conn = Transaction.getConnection();
	PreparedStatement stmt = null;
	String sqlStatement =
		"UPDATE FINISHINGMETHOD FM SET FM.EMBLEMDEFAULT = 'N' "
		+ "WHERE FM.EMBLEMDEFAULT = 'Y' AND FM.FINISHINGMETHOD_ID != ?";
	// No commit or rollback here; the update joins whatever transaction owns the connection from
	// Transaction.getConnection().
	try {
	  stmt = conn.prepareStatement(sqlStatement);
	  stmt.setLong(1, fmID);
	  stmt.executeUpdate();
	} finally {
	  DbUtils.close(stmt);
	}
  }

  /**
   * Builds a SELECT with an optional WHERE from the selection criteria, always sorted by CODE.
   * Each row is read by position. Each row also costs one sort-address query and one description
   * query.
   */
  @Override
  public ArrayList<FinishingMethod> getCollection(final SelectionCriteria sc)
  throws ServerArchipelException {
	java.sql.Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	// Stays null until the query has run, so a caller can get null back if the exception handler
	// returns instead of throwing.
	ArrayList<FinishingMethod> al = null;
	try {
	  String sqlStatement =
		  " SELECT FINISHINGMETHOD_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP, WASHTYPE,"
		  + " PRINTSTICKERATOUTSCAN " + ", PRICEFACTOR, CREDITFOAPALCODE, EMBLEMDEFAULT, COLOR, STOCKREPLENISHMENTDEFAULT, CHIPPED FROM FINISHINGMETHOD ";
	  String sqlWhere = getSQLWhere(sc);
	  // The WHERE text and the bind calls both depend on sqlWhere being non-null, so the markers
	  // and the bound values always come from the same criteria.
	  if (sqlWhere != null) {
		sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
	  }
	  sqlStatement = sqlStatement.concat(" ORDER BY CODE ");
	  stmt = con.prepareStatement(sqlStatement);
	  if (sqlWhere != null) {
		doBindVariables(stmt, sc);
	  }
	  rs = stmt.executeQuery();
	  // The fetch size is only a starting capacity. A fetch size of 0 gives an empty list that
	  // still grows as rows are added.
	  al = new ArrayList<FinishingMethod>(rs.getFetchSize());
	  while (rs.next()) {
		int col = 1;
		// The column order here follows this method's own SELECT list (COLOR straight after
		// EMBLEMDEFAULT), not the LOAD statement. Reordering one without the other shifts every
		// later getter.
		long id = rs.getLong(col++);
		String code = rs.getString(col++);
		FinishingMethod fm = new FinishingMethod(id);
		fm.setCode(code);
		// Any value other than exactly "Y" reads as false. A NULL column would throw here, because
		// equals is called on the returned string.
		fm.setActive(rs.getString(col++).equals("Y"));
		fm.setSortAddress(pdSortAddressFinishingMethod.getSortAddress(id));
		fm.setSystemUserID(rs.getLong(col++));
		fm.setTimestamp(rs.getTimestamp(col++));
		fm.setWashType(rs.getInt(col++));
		fm.setPrintStickerAtOutscan(rs.getString(col++).equals("Y"));
		fm.setPriceFactor(rs.getInt(col++));
		fm.setCreditFoapalCode(rs.getString(col++));
		fm.setEmblemDefault(rs.getString(col++).equals("Y"));
		fm.setColor(rs.getString(col++));
		fm.setStockReplenishmentDefault(rs.getString(col++).equals("Y"));
		fm.setChipped(rs.getString(col++).equals("Y"));
		fm.setAllDescriptions(pdDescriptionObject.loadDescriptions(fm.getID()));
		al.add(fm);
	  }
	} catch (SQLException e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return al;
  }

  /**
   * Fills an object that already carries its ID, using the LOAD statement. The ID is bound as
   * parameter 1, and col is then 2, so reading starts at CODE in column 2.
   */
  @Override
  public void loadInfo(final PreparedStatement stmt, final FinishingMethod po)
  throws Exception {
	FinishingMethod finishingMethod = (FinishingMethod) po;
	ResultSet rs = null;
	int col = 1;
	// Example: after setLong(col++) col is 2, so getString(2) is CODE, getString(3) is ACTIVE, and
	// the last getter reads CHIPPED at column 14.
	try {
	  stmt.setLong(col++, finishingMethod.getID());
	  rs = stmt.executeQuery();
	  // No matching row is turned into the same NO_DATA_FOUND SQLException that store raises.
	  if (!rs.next()) {
		throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	  }
	  finishingMethod.setCode(rs.getString(col++));
	  finishingMethod.setActive(rs.getString(col++).equals("Y"));
	  finishingMethod.setSystemUserID(rs.getLong(col++));
	  finishingMethod.setTimestamp(rs.getTimestamp(col++));
	  finishingMethod.setWashType(rs.getInt(col++));
	  finishingMethod.setPrintStickerAtOutscan(rs.getString(col++).equals("Y"));
	  finishingMethod.setPriceFactor(rs.getInt(col++));
	  finishingMethod.setCreditFoapalCode(rs.getString(col++));
	  finishingMethod.setEmblemDefault(rs.getString(col++).equals("Y"));
	  // This is a separate query by ID and does not move the result-set cursor, so the positional
	  // reads after it keep their numbering.
	  finishingMethod.setAllDescriptions(pdDescriptionObject.loadDescriptions(finishingMethod.getID()));
	  finishingMethod.setMaxSort(rs.getLong(col++));
	  finishingMethod.setColor(rs.getString(col++));
	  finishingMethod.setStockReplenishmentDefault(rs.getString(col++).equals("Y"));
	  finishingMethod.setChipped(rs.getString(col++).equals("Y"));
	} finally {
	  DbUtils.close(rs);
	}
  } // end loadInfo

  /**
   * Fills the child data that the plain load leaves out: the linked special charges, read through
   * LOAD_FINISHINGMETHODCHARGE with the bl class name the charge delegate should build, and the
   * sort address.
   */
  @Override
  public void loadDetails(final FinishingMethod obj) throws ServerArchipelException {
	FinishingMethod fm = obj;
	fm.setSpecialCharges(pdSpecialCharge.loadRelatedChildren(
	  LOAD_FINISHINGMETHODCHARGE, fm.getID(), "obvatia.bl.billing.SpecialCharge"));
	fm.setSortAddress(pdSortAddressFinishingMethod.getSortAddress(fm.getID()));
  }

  @Override
  public void loadSortAddress(final PersistentObject obj)
  throws ServerArchipelException {
	FinishingMethod fm = (FinishingMethod) obj;
	fm.setSortAddress(pdSortAddressFinishingMethod.getSortAddress(fm.getID()));
  }

  /**
   * Takes the next ID for FINISHINGMETHOD and sets it on the object before binding the other 13
   * values. The descriptions stored afterwards, and the ID returned, are therefore the new key.
   */
  @Override
  public long create(final PreparedStatement stmt, final FinishingMethod po,
          final long sysUserID) throws Exception {
	FinishingMethod finishingMethod = (FinishingMethod) po;
	long id = 0;
	int col = 1;
	id = getTableNextID(Transaction.getConnection(), "FINISHINGMETHOD");
	stmt.setLong(col++, id);
	po.setID(id);
	stmt.setString(col++, finishingMethod.getCode());
	stmt.setString(col++, finishingMethod.isActive() ? "Y" : "N");
	stmt.setLong(col++, sysUserID);
	stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
	stmt.setInt(col++, finishingMethod.getWashType());
	stmt.setString(col++, finishingMethod.isPrintStickerAtOutscan() ? "Y" : "N");
	stmt.setInt(col++, finishingMethod.getPriceFactor());
	stmt.setString(col++, finishingMethod.getCreditFoapalCode());
	stmt.setString(col++, finishingMethod.isEmblemDefault() ? "Y" : "N");
	stmt.setLong(col++, finishingMethod.getMaxSort());
	stmt.setString(col++, finishingMethod.getColor());
	stmt.setString(col++, finishingMethod.isStockReplenishmentDefault() ? "Y" : "N");
	stmt.setString(col++, finishingMethod.isChipped() ? "Y" : "N");
	// execute() is used instead of executeUpdate(), so no row count is checked; a failed insert
	// shows up only as an exception.
	stmt.execute();
	pdDescriptionObject.storeDescriptions(finishingMethod.getID(), sysUserID,
	  finishingMethod.getAllDescriptions());
	return finishingMethod.getID();
  }

  /**
   * Runs after the row is written. It syncs the charge links (adding and removing through the two
   * link statements), stores the sort address, clears the emblem flag on every other row when this
   * one is the default, and then hands the stock-replenishment flag to this row.
   */
  @Override
  protected void actionsAfterCreatePO(final FinishingMethod obj)
  throws ServerArchipelException {
	FinishingMethod fm = (FinishingMethod) obj;
	pdSpecialCharge.updateRelatedChildren(ADD_FINISHINGMETHODCHARGE,
		REMOVE_FINISHINGMETHODCHARGE, fm.getID(), fm.getSpecialCharges());
	pdSortAddressFinishingMethod.storeSortAddress(fm.getID(), fm.getSortAddress());
	// storeEmblemDefaultFM declares a plain Exception, so it is wrapped here and routed through
	// the server handler; the stock-replenishment step still runs after it.
	try {
	  if (fm.isEmblemDefault()) {
		storeEmblemDefaultFM(fm.getID());
	  }
	} catch (final Exception ex) {
	  ExceptionHandlerServer.handle(ex);
	}
	updateFinishingMethodsNotStockReplenishment(fm);
  } // end actionsAfterCreatePO

  /**
   * A stored object needs the same child and flag work as a created one, so the create hook is
   * reused. The stock-replenishment clearing is then called once more.
   */
  @Override
  protected void actionsAfterStorePO(final FinishingMethod obj)
  throws ServerArchipelException {
	actionsAfterCreatePO(obj);
	updateFinishingMethodsNotStockReplenishment(obj);
  }

  @Override
  protected
  void actionsBeforeRemovePO(long id)
  throws ServerArchipelException {

	/*
	 * When a finishing method is deleted, its links in the
	 * olditemtonewitem table must be deleted too.
	 */
	final Connection con = Transaction.getConnection();
	// stmt is reused for three statements, and each earlier one is closed before reassignment. The
	// finally block only has to close the last stmt, rs and stmt2.
	PreparedStatement stmt = null, stmt2 = null;
	ResultSet rs = null;
	try {
	  String sqlStatement =
		  "delete from olditemtonewitem where newfinishingmethod_id = ?";
	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setLong(1, id);
	  stmt.executeUpdate();
	  stmt.close();

		// when removing the emblem default FM we should replace it with other FM
	  sqlStatement =
		  "UPDATE FINISHINGMETHOD FM\n"
		  + "   SET FM.EMBLEMDEFAULT = 'Y'\n"
		  + " WHERE FM.FINISHINGMETHOD_ID =\n" + "       (SELECT MIN(FM2.FINISHINGMETHOD_ID)"
		  + " FROM FINISHINGMETHOD FM2 WHERE FM2.FINISHINGMETHOD_ID != ?)\n"
		  + "   AND EXISTS (SELECT 1\n" + "          FROM FINISHINGMETHOD FM2\n"
		  + "         WHERE FM2.EMBLEMDEFAULT = 'Y'\n"
		  + "           AND FM2.FINISHINGMETHOD_ID = ?)";
	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setLong(1, id);
	  stmt.setLong(2, id);
	  stmt.executeUpdate();
	  stmt.close();

	  // The row still exists because this hook runs before the delete, so load can read its
	  // stock-replenishment flag.
	  FinishingMethod fm = new FinishingMethod(id);
	  load(fm);

	  // when removing the stock replenishment FM we should replace it with other FM
	  if (fm.isStockReplenishmentDefault()) {

		sqlStatement =
			"SELECT FM.FINISHINGMETHOD_ID FROM FINISHINGMETHOD FM WHERE FM.FINISHINGMETHOD_ID != ?";
		// No ORDER BY, so the row that takes over the default is whichever other row the database
		// returns first.
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, id);
		rs = stmt.executeQuery();

		if (rs.next()) {
		  // id is reused to hold the replacement row's ID from here on. Nothing after this reads
		  // the removed row's ID.
		  id = rs.getLong(1);
		  sqlStatement =
			  "UPDATE FINISHINGMETHOD FM\r\n"
			  + "   SET FM.STOCKREPLENISHMENTDEFAULT = 'Y'\r\n"
			  + " WHERE FM.FINISHINGMETHOD_ID = ?";
		  stmt2 = con.prepareStatement(sqlStatement);
		  stmt2.setLong(1, id);
		  stmt2.executeUpdate();
		  stmt2.close();
		}

		stmt.close();
		rs.close();
	  }
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  try {
		DbUtils.close(rs, stmt);
		DbUtils.close(stmt2);
	  } catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	  }
	}
  } // end actionsBeforeRemovePO

  /**
   * Only "code" and "active" map to columns. Any other property, including a different case such
   * as "Code", throws. A null property throws a NullPointerException from equals.
   */
  @Override
  public String getDBColumnByProperty(final String property)
  throws IllegalArgumentException {
	if (property.equals("code")) {
	  return "CODE";
	} else if (property.equals("active")) {
	  return "ACTIVE";
	} else {
	  throw new IllegalArgumentException("Wrong property : " + property);
	}
  }

  /**
   * Delegates to the description helper. Returns null when the helper fails and the exception
   * handler returns instead of throwing.
   */
  @Override
  public String getDescription(final long parentID, final long languageID)
  throws ServerArchipelException {
	try {
	  return pdDescriptionObject.getDescription(parentID, languageID);
	} catch (Exception ex) {
	  ExceptionHandlerServer.handle(ex);
	}
	return null;
  }

  /**
   * Built once when the class loads, from a fragment supplied by PDWearerInventory with a trailing
   * finishing-method filter. The select list yields one column that loadProductSizeFMDefined reads
   * as 'Y' or anything else.
   */
  private static final String LOAD_FM_DEFINED =
	  " select "
	  + PDWearerInventory.getExistPLPCForWearerInventory(null, true,
		  true) + " from FINISHINGMETHOD where finishingmethod_id = ? ";

  /**
   * Loads the 'productFinishingMethodDefined' property for this FM
   */
  @Override
  public void loadProductSizeFMDefined(final FinishingMethod fm, final long customerID,
	  final long prodID,
	  final long sizeID) throws ServerArchipelException {

	PreparedStatement stmt = null;
	ResultSet rs = null;

	if (!fm.isActive()) {
	  fm.setProductFinishingMethodDefined(false);
	  return;
	}
	Date now = new Date(System.currentTimeMillis());
	// Fetched before the try block, so a failure here propagates to the caller rather than going
	// through the local handler.
	long sizeStarID = pdSizeDefinition.getSizeStarID();

	try {
	  stmt =
		  Transaction.getConnection().prepareStatement(LOAD_FM_DEFINED);
		// Customer
	  int index = 1;
	  // The first seven values must match the marker order inside the PDWearerInventory fragment:
	  // customer, product, size, '*' size, finishing method, then today twice. The eighth fills
	  // the trailing finishingmethod_id = ? of LOAD_FM_DEFINED.
	  stmt.setLong(index++, customerID);
		// Product
	  stmt.setLong(index++, prodID);
	  stmt.setLong(index++, sizeID);
	  stmt.setLong(index++, sizeStarID);
	  stmt.setLong(index++, fm.getID());
	  stmt.setDate(index++, now);
	  stmt.setDate(index++, now);
	  stmt.setLong(index++, fm.getID());
	  rs = stmt.executeQuery();
	  if (!rs.next()) {
		throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
	  }
	  // The comparison ignores case, so 'y' also counts as defined.
	  fm.setProductFinishingMethodDefined(rs.getString(1).equalsIgnoreCase(
		  "Y"));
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
   * Lists the distinct finishing methods linked to a customer's product list for products whose
   * TYPEOFMERCHANDISE equals the bound value 5, each with its description in the web user's
   * language, ordered by code.
   */
  @Override
  public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(final long customerId,
          final long productId, final long webUserLanguageId) throws ServerArchipelException {
	final Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<FinishingMethod> al = null;
	try {
	  final String sqlStatement =
			  " SELECT DISTINCT f.finishingmethod_id, f.code, "
			  + "(SELECT fd.description FROM finishingmethod_desc fd WHERE fd.language_id = ? AND fd.finishingmethod_id = f.finishingmethod_id) \n"
			  + " FROM product p, productlistpercustomer plpc, finishingmethod f \n"
			  + " WHERE p.product_id = plpc.product_id \n"
			  + "      AND p.typeofmerchandise = ? \n"
			  + "      AND plpc.finishingmethod_id = f.finishingmethod_id \n"
			  + "      AND plpc.customer_id = ? \n"
			  + (productId > 0L ? " AND plpc.product_id = ? \n"
			  : " ")
			  + " ORDER BY f.code ";

	  stmt = con.prepareStatement(sqlStatement);
	  int idx = 1;
	  stmt.setLong(idx++, webUserLanguageId);
	  stmt.setInt(idx++, 5);
	  stmt.setLong(idx++, customerId);
	  if (productId > 0L) {
		stmt.setLong(idx++, productId);
	  }
	  FinishingMethod fm = null;
	  rs = stmt.executeQuery();
	  al = new ArrayList<FinishingMethod>(rs.getFetchSize());
	  while (rs.next()) {
		idx = 1;
		fm = new FinishingMethod(rs.getLong(idx++));
		fm.setCode(rs.getString(idx++));
		// The description column can be NULL here; unlike getAllFinishingMethods, no fallback
		// lookup is done.
		fm.addDescription(new DescriptionObject('X', null, rs.getString(
		  idx++)));
		al.add(fm);
	  }
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return al;
  }

  /**
   * Lists finishing methods with code and one description, optionally active only, sorted by code.
   * PRICEFACTOR is selected as column 4 but not read.
   */
  @Override
  public ArrayList getAllFinishingMethods(final long languageID,
          final boolean onlyActive) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList al = null;
	try {
	  String sqlStatement =
		  "SELECT FINISHINGMETHOD_ID, CODE, "
		  + PersistenceDelegate.getCFsDescriptionSubSelect(
			  "FINISHINGMETHOD.FINISHINGMETHOD_ID",
			  "FINISHINGMETHOD") + ", PRICEFACTOR "
		  + " FROM FINISHINGMETHOD ";
	  if (onlyActive) {
		sqlStatement = sqlStatement.concat(" WHERE ACTIVE='Y'");
	  }
	  sqlStatement = sqlStatement.concat(" ORDER BY CODE ");
	  stmt = con.prepareStatement(sqlStatement);
	  // The only bind is at index 1, the language ID for the description sub-select. The optional
	  // ACTIVE filter adds no marker, so the index stays 1 in both cases.
	  stmt.setLong(1, languageID);
	  rs = stmt.executeQuery();
	  al = new ArrayList(rs.getFetchSize());
	  while (rs.next()) {
		FinishingMethod fm = new FinishingMethod(rs.getLong(1));
		fm.setCode(rs.getString(2));
		String description = rs.getString(3);
		// When the requested language has no description, the text comes from the helper using the
		// session's current language and locale instead.
		if (description == null) {
		  description =
				  DescriptionObjectPDHelper.getDescription(
					  "FINISHINGMETHOD", fm.getID(),
					  getSession().getCurrentLanguage().getID(),
					  getSession().getLocale());
		}
		fm.addDescription(new DescriptionObject('X', null, description));
		al.add(fm);
	  }
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return al;
  }

  // Cached ID of the '*' finishing method: -1 not loaded yet, -999 not present
  private static long finishingMethodStarID = -1;

  /**
   * Caches the ID of the row whose CODE is '*' in a static field, shared by every instance. After
   * the first lookup, later calls return the cached value or throw at once without a query.
   */
  @Override
  public long getFinishingMethodStarID() throws ServerArchipelException {
	if (finishingMethodStarID == -999) {
	  throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
	}
	if (finishingMethodStarID != -1) {
	  return finishingMethodStarID;
	}
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	long id = -1;
	try {
	  String sqlStatement =
		  "select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = '*'";
	  stmt = con.prepareStatement(sqlStatement);
	  rs = stmt.executeQuery();
	  if (!rs.next()) {
		// Writes to the cache are done under the class lock. Reads at the top of the method take
		// no lock.
		synchronized (PDFinishingMethod.class) {
		  finishingMethodStarID = -999;
		}
		throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
	  }
	  id = rs.getLong(1);
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	synchronized (PDFinishingMethod.class) {
	  finishingMethodStarID = id;
	}
	return id;
  }

  /**
   * Not cached; each call queries again. On an empty table MIN returns one row holding NULL, which
   * getLong reads as 0, so the result is 0 rather than -1.
   */
  @Override
  public long getFinishingMethodMinID() throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	long id = -1;
	try {
	  String sqlStatement =
		  "select min(FINISHINGMETHOD_ID) from FINISHINGMETHOD";
	  stmt = con.prepareStatement(sqlStatement);
	  rs = stmt.executeQuery();
	  if (!rs.next()) {
		throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
	  }
	  id = rs.getLong(1);
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return id;
  }

  /**
   * Builds one element per active finishing method, ordered by code, framed by the ST and ED
   * strings from the route-assistant web-service interface. Example: ID 12 with description
   * "Press" gives ST + FM  I="12" D="Press" / + ED.
   */
  @Override
  public StringBuffer getPDACollection(final Language currLanguage)
  throws ServerArchipelException {
	java.sql.Connection con = Transaction.getConnection();

	StringBuffer line = new StringBuffer("");

	PreparedStatement stmt = null;
	ResultSet rs = null;
	String ST = IRouteAssistantBasicWebServices.ST;
	String ED = IRouteAssistantBasicWebServices.ED;
	try {
	  String sqlStatement =
		  "SELECT FINISHINGMETHOD_ID, CODE FROM FINISHINGMETHOD F WHERE F.ACTIVE = ? ORDER BY  CODE";
	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setString(1, "Y");
	  rs = stmt.executeQuery();
	  FinishingMethod fm = null;
	  long id = 0;
	  while (rs.next()) {
		id = rs.getLong(1);
		fm = new FinishingMethod(id);
		// Loads every language's descriptions for the row and then picks the one for currLanguage.
		// A missing description gives D="" and is not an error.
		fm.setAllDescriptions(
			pdDescriptionObject.loadDescriptions(id));
		// The description passes through ABSUTil.formatXMLString before it goes inside the quoted
		// D attribute.
		line.append(ST + "FM  I=\"" + id + "\" D=\""
		  + ((fm.getDescription(currLanguage)
			!= null) ? ABSUtil.formatXMLString(
				  fm.getDescription(currLanguage).getDescription())
			: "")
		  + "\" " + "/" + ED);
	  }
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return line;
  }

  /**
   * Returns the distinct finishing methods that the customer's product list offers for one product
   * on today's date, sorted by description. It returns null on any failure.
   */
  @Override
  public List<FinishingMethod> getFinishingMethodsPerProduct(final long customerID,
          final long idProduct, final long languageID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	List<FinishingMethod> productFM = null;
	// A row is current when dateactive <= today and dateinactive > today. Example: a row ending
	// today is already excluded.
	Date today = new Date(System.currentTimeMillis());
	try {

	  String sqlStatement =
		  " select distinct  fm.finishingmethod_id,fm.code,\n"
		  + "                           (select description  \n"
		  + "                            from finishingmethod_desc  \n"
		  + "                            where finishingmethod_desc.finishingmethod_id = fm.finishingmethod_id and \n"
		  + "                                  finishingmethod_desc.language_id = ?) descr \n"
		  + "                              from productlistpercustomer plpc, finishingmethod fm\n"
		  +
			"                            where plpc.product_id = ?\n"
			+ "                            and plpc.customer_id = ?\n"
			+ "                            and plpc.finishingmethod_id = fm.finishingmethod_id\n "
			+ " 						   and plpc.dateactive <= ? and plpc.dateinactive>? \n "
			+ " 						   order by descr \n";

	  stmt = con.prepareStatement(sqlStatement);
	  int idx = 1;

	  stmt.setLong(idx++, languageID);
	  stmt.setLong(idx++, idProduct);
	  stmt.setLong(idx++, customerID);
	  stmt.setDate(idx++, today);
	  stmt.setDate(idx++, today);

	  rs = stmt.executeQuery();
	  productFM = new ArrayList<FinishingMethod>();
	  while (rs.next()) {
		final FinishingMethod finM = new FinishingMethod(rs.getLong(1));
		finM.setCode(rs.getString(2));
		String description = rs.getString(3);
		if (description == null) {
		  description =
				  DescriptionObjectPDHelper.getDescription("finishingmethod", finM.getID(),
					  getSession().getCurrentLanguage().getID(),
					  getSession().getLocale());
		}
		finM.addDescription(new DescriptionObject('X', null, description));
		productFM.add(finM);
	  } // end while
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return productFM;
  }

  /**
   * Finds the finishing methods usable for a product and size at one distribution point and
   * department of a customer. The path runs through standard delivery lines active on
   * deliveryDate, with active distribution points and departments, and excludes products whose
   * TYPEOFMERCHANDISE is 5.
   */
  @Override
  public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(final long customerID,
	  final long productID, final long distribPointID, final long departmentID, final Date deliveryDate,
	  final long sizeDefinitionID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<FinishingMethod> productFM = null;

	try {

	  String sqlStatement =
		  "select distinct "
		  + " fm.finishingmethod_id,fm.code,\n"
		  + "                           (select description  \n"
		  + "                            from finishingmethod_desc  \n"
		  + "                            where finishingmethod_desc.finishingmethod_id = fm.finishingmethod_id and \n"
		  + "                                  finishingmethod_desc.language_id = ?) descr \n"
		  + "	   from  STANDARDDELIVERYLINE SDL \n"
			
		  + "		left outer join deliveryscheme ds on ds.deliveryscheme_id = sdl.deliveryscheme_id ,\n"
			
		  + "	 STANDARDDELIVERY SD, \n"
		  + "	 standarddeliveryamount sda, \n"
		  + "	 DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD ,\n"
		  + "	 PRODUCT P , SIZEDEFINITION SZ, FINISHINGMETHOD FM, DAY D  \n"
		  + "	where \n"
		  + "		   SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n"
		  + "		   DIP.ACTIVE = 'Y' AND  \n"
		  + "		   DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND \n"
		  + "		   DEP.ACTIVE = 'Y' AND       \n"
		  + "		   DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  \n"
		  + "		   SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n"
		  + "		   PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND      \n"
		  + "		   DIP.DISTRIBUTIONPOINT_ID = ? and \n"
		  + "		   DEP.DEPARTMENT_ID = ? and \n"
		  + "		   P.PRODUCT_ID = ? and \n"
		  + "		   P.TYPEOFMERCHANDISE <> 5 AND \n"
		  + "		   SZ.SIZEDEFINITION_ID = ? and \n"
		  + "		   SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE > ? AND \n"
		  + "		   PLPD.PRODUCT_ID = P.PRODUCT_ID AND \n"
		  + "		   PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND\n"
		  + "		   PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND \n"
		  + "		   sda.standarddeliveryline_id = sdl.standarddeliveryline_id and \n"
		  + "		   sda.day_id = D.DAY_ID \n"
		  + "		   group by  SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n"
		  + "		   SDL.SEASON_ID, P.PRODUCT_ID, P.CODE,  \n"
		  + "		   SZ.SIZEDEFINITION_ID, SZ.CODE,  \n"
		  + "		   FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK\n";

	  stmt = con.prepareStatement(sqlStatement);
	  int idx = 1;

	  // The description language comes from the session here rather than from a parameter. The
	  // later DescriptionObject is tagged with the same session language, while the other list
	  // methods pass null.
	  stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	  stmt.setLong(idx++, customerID);
	  stmt.setLong(idx++, distribPointID);
	  stmt.setLong(idx++, departmentID);
	  stmt.setLong(idx++, productID);
	  stmt.setLong(idx++, sizeDefinitionID);
	  // deliveryDate fills both SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE > ?, so the window
	  // includes the start date and excludes the end date.
	  stmt.setDate(idx++, deliveryDate);
	  stmt.setDate(idx++, deliveryDate);

	  rs = stmt.executeQuery();
	  productFM = new ArrayList<FinishingMethod>();
	  while (rs.next()) {
		final FinishingMethod finM = new FinishingMethod(rs.getLong(1));
		finM.setCode(rs.getString(2));
		String description = rs.getString(3);
		if (description == null) {
		  description =
				  DescriptionObjectPDHelper.getDescription(
					  "finishingmethod", finM.getID(),
					  getSession().getCurrentLanguage().getID(),
					  getSession().getLocale());
		}
		finM.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
		productFM.add(finM);
	  } // end while
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	  productFM = null;
	} finally {
	  try {
		DbUtils.close(stmt);
		DbUtils.close(rs);
	  } catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	  }
	}
	return productFM;
  }

  /**
   * Returns every finishing method, active or not, as a route-assistant DTO with code and
   * description in the session language. The description is NULL when that language has none.
   */
  @Override
  public
  ArrayList<FinishingMethodDTO> getAllFinishingMethodsForRA()
  throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<FinishingMethodDTO> list = null;
	String sqlStatement = null;
	try {
	  sqlStatement =
		  "select f.finishingmethod_id,\n"
		  + "       f.code,\n"
		  + "       (select fd.description\n"
		  + "          from finishingmethod_desc fd\n"
		  + "         where fd.finishingmethod_id = f.finishingmethod_id\n"
		  + "           and fd.language_id = ?) description\n"
		  + "  from finishingmethod f\n";

	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setLong(1, getSession().getCurrentLanguage().getID());

	  rs = stmt.executeQuery();
	  list = new ArrayList<FinishingMethodDTO>(rs.getFetchSize());
	  while (rs.next()) {
		FinishingMethodDTO finMethDTO = new FinishingMethodDTO();
		finMethDTO.setId(rs.getLong(1));
		finMethDTO.setFinishingMethodCode(rs.getString(2));
		finMethDTO.setFinishingMethodDescription(rs.getString(3));
		list.add(finMethDTO);
	  }
	  // The list is returned from inside the try block. The trailing return null is reached only
	  // when an SQLException was handled without being rethrown.
	  return list;
	} catch (SQLException sqle) {
	  ExceptionHandlerServer.handle(sqle);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return null;
  }

  /**
   * Overwrites the code and replaces all descriptions with one entry in the session language. If
   * no row has the ID, the object is left as it was.
   */
  @Override
  public
  void loadFinishingMethodCodeAndDesc(final PersistentObject obj)
  throws ServerArchipelException {
	java.sql.Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	String sqlStatement = null;
	FinishingMethod fm = (FinishingMethod) obj;
	try {
	  sqlStatement =
		  "select f.finishingmethod_id,\n" + "       f.code,\n"
		  + "       (select fd.description\n"
		  + "          from finishingmethod_desc fd\n"
		  + "         where fd.finishingmethod_id = f.finishingmethod_id\n"
		  + "           and fd.language_id = ?) description\n"
		  + "  from finishingmethod f where f.finishingmethod_id = ? \n";
	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setLong(1, getSession().getCurrentLanguage().getID());
	  stmt.setLong(2, fm.getID());

	  rs = stmt.executeQuery();
	  int idx = 1;
	  if (rs.next()) {
		// Column 1 repeats the ID already on the object, so reading starts at column 2.
		idx = 2;
		fm.setCode(rs.getString(idx++));
		ArrayList descrFm = new ArrayList(1);
		DescriptionObject dobFm = new DescriptionObject();
		dobFm.setLanguage(new Language(
			getSession().getCurrentLanguage().getID()));
		dobFm.setDescription(rs.getString(idx++));
		descrFm.add(dobFm);
		fm.setAllDescriptions(descrFm);
	  }
	} catch (SQLException sqle) {
	  ExceptionHandlerServer.handle(sqle);
	} finally {
	  DbUtils.close(rs, stmt);
	}
  } // end loadFinishingMethodCodeAndDesc

  /**
   * Lists, for each finishing method in the customer's product list for one product and valid
   * today, a ProductConversionFM whose source is that method and whose db flag is 'I'. The
   * customer is matched on the CUSTOMER column named by customerField.
   */
  @Override
  public ArrayList getAllFinishingMethodsForConversion(final long customerID,
	  final String customerField, final long productID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList resultArrayList = null;
	String sqlStatement = null;
	try {
	  // the column name is concatenated into the SQL, so it must be a plain identifier
	  if (customerField == null || !customerField.matches("[A-Za-z_][A-Za-z0-9_]*")) {
		throw new IllegalArgumentException("Invalid customer field : " + customerField);
	  }
	  // customerField has passed the identifier check above, so values like "CUSTOMER_ID" reach
	  // the SQL while "a = 1 or b" is rejected before any statement is built.
	  sqlStatement =
		  "  select fm.finishingmethod_id,          fm.code     from finishingmethod fm    where fm.finishingmethod_id in (             select plpc.finishingmethod_id               from productlistpercustomer plpc, customer c               where plpc.customer_id = c.customer_id                 and plpc.dateactive <= ?                 and plpc.dateinactive > ?                and plpc.product_id = ?                and c."
		  + customerField + " = ?          ) ";

	  stmt = con.prepareStatement(sqlStatement);
	  int idx = 1;
	  stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
	  stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
	  stmt.setLong(idx++, productID);
	  stmt.setLong(idx++, customerID);

	  rs = stmt.executeQuery();
	  resultArrayList = new ArrayList(rs.getFetchSize());
	  while (rs.next()) {
		idx = 1;
		FinishingMethod fm = new FinishingMethod(rs.getLong(idx++));
		ProductConversionFM pcfm = new ProductConversionFM();
		pcfm.setSourceFM(fm);
		pcfm.setDbFlag('I');
		// The code is set after the method is wrapped. The wrapper holds the same object, so the
		// code is still visible through it.
		fm.setCode(rs.getString(idx++));
		resultArrayList.add(pcfm);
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
   * Returns the finishing methods that are linked to the product and also appear in the customer's
   * product list on the given date, either for the exact size or for the '*' size definition. Each
   * carries one description in languageID.
   */
  @Override
  public ArrayList<FinishingMethod> getAllFMsForProduct(final long customerID,
          final long productID, final long sizeID, final long languageID, final Date date)
          throws ServerArchipelException {
	final Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<FinishingMethod> resultArrayList = null;
	String sqlStatement = null;
	try {
	  // Here dateinactive is compared with >=, so a list row ending exactly on date still counts.
	  // The other date-window queries in this class use >.
	  sqlStatement =
		  "  select distinct pf.finishingmethod_id, fm.code, \r\n"
			+ getCFsDescriptionSubSelect(
				"pf.finishingmethod_id",
				"finishingmethod", String.valueOf("?"))
			+ "  from productfinishingmethod     pf,\r\n"
			+ "       finishingmethod            fm\r\n"
			+ " where fm.finishingmethod_id = pf.finishingmethod_id\r\n"
			+ "   and pf.product_id = ? \r\n"
			+ "   and exists (select 1\r\n"
			+ "                from productlistpercustomer plpc\r\n"
			+ "               where plpc.dateactive <= ? \r\n"
			+ "                 and plpc.dateinactive >= ? \r\n"
			+ "                 and plpc.customer_id = ? \r\n"
			+ "                 and plpc.product_id = ? \r\n"
			+ "                 and (plpc.sizedefinition_id = ? \r\n"
			+ "                  or plpc.sizedefinition_id = (select s.sizedefinition_id\r\n"
			+ "                                                 from sizedefinition s\r\n"
			+ "                                                where s.code = '*'))\r\n"
			+ "                 and plpc.finishingmethod_id = fm.finishingmethod_id)";
	  stmt = con.prepareStatement(sqlStatement);
	  int idx = 1;
	  // language of the description sub-select
	  stmt.setLong(idx++, languageID);
	  // product of the finishing method
	  stmt.setLong(idx++, productID);
	  stmt.setDate(idx++, date);
	  stmt.setDate(idx++, date);
	  stmt.setLong(idx++, customerID);
	  // productID is bound twice: once for productfinishingmethod and once for the product-list
	  // EXISTS check.
	  stmt.setLong(idx++, productID);
	  stmt.setLong(idx++, sizeID);
	  rs = stmt.executeQuery();
	  resultArrayList =
			  new ArrayList<FinishingMethod>(rs.getFetchSize());
	  while (rs.next()) {
		idx = 1;
		final FinishingMethod fm = new FinishingMethod(rs.getLong(
			  idx++));
		fm.setCode(rs.getString(idx++));
		final ArrayList<DescriptionObject> descrProd =
				new ArrayList<DescriptionObject>(1);
		DescriptionObject descObjProd = new DescriptionObject();
		descObjProd.setLanguage(new Language(languageID));
		descObjProd.setDescription(rs.getString(3));
		descrProd.add(descObjProd);
		fm.setAllDescriptions(descrProd);
		fm.setDescription(rs.getString(3));
		resultArrayList.add(fm);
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
   * Acts only when the given method is the stock-replenishment default. In that case it sets 'N'
   * on every other row, leaving this one as the only 'Y'.
   */
  private void updateFinishingMethodsNotStockReplenishment(
	  final PersistentObject obj) throws ServerArchipelException {
	FinishingMethod fm = (FinishingMethod) obj;
	if (!fm.isStockReplenishmentDefault()) {
	  return;
	}
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	int rows = 0;
	try {
	  String sqlStatement =
		  " UPDATE FINISHINGMETHOD FM SET FM.STOCKREPLENISHMENTDEFAULT = 'N' WHERE FM.FINISHINGMETHOD_ID <> ? ";
	  stmt = con.prepareStatement(sqlStatement);
	  int index = 1;
	  stmt.setLong(index++, fm.getID());
	  rows = stmt.executeUpdate();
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
   * Returns the COLOR column, or null when there is no row with that ID or the stored value is
   * NULL; wasNull tells those apart from a real string.
   */
  @Override
  public String getFMColor(final long fmID) throws ServerArchipelException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	final Connection con = Transaction.getConnection();
	final String sqlStatement =
		"select t.color from FINISHINGMETHOD t where t.finishingmethod_id = ?";
	try {
	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setLong(1, fmID);
	  rs = stmt.executeQuery();
	  if (!rs.next()) {
		return null;
	  }

	  final String sColor = rs.getString(1);
	  if (!rs.wasNull()) {
		return sColor;
	  }
	} catch (final Exception ex) {
	  ExceptionHandlerServer.handle(ex);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return null;
  }

  /**
   * Returns the ID of a row flagged as stock-replenishment default, or -1 when none is flagged.
   * With several flagged rows, the one the database returns first wins.
   */
  @Override
  public long getFinishingMethodIDForStockReplenishment()
  throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	long id = -1;
	try {
	  String sqlStatement =
		  "SELECT FM.FINISHINGMETHOD_ID FROM FINISHINGMETHOD FM WHERE FM.STOCKREPLENISHMENTDEFAULT = ?";
	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setString(1, "Y");
	  rs = stmt.executeQuery();
	  if (rs.next()) {
		id = rs.getLong(1);
	  }
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return id;
  }

  /**
   * COALESCE picks the emblem-default finishing method when the product's TYPEOFMERCHANDISE is 4.
   * Otherwise it picks the lowest finishing-method ID linked to the product. Example: a type-4
   * product gives the emblem default's ID, and another product linked to IDs 8 and 5 gives 5.
   */
  @Override
  public long getFinishingMethodIDForPOLProduct(final long polProductID)
  throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	long id = -1;
	try {
	  String sqlStatement =
		  "SELECT COALESCE((SELECT FM.FINISHINGMETHOD_ID\r\n"
		  + "                  FROM FINISHINGMETHOD FM\r\n"
		  + "                 WHERE FM.EMBLEMDEFAULT = 'Y'\r\n"
		  + "                   AND EXISTS (SELECT 1\r\n"
		  + "                          FROM PRODUCT P\r\n"
		  + "                         WHERE P.PRODUCT_ID = ?\r\n"
		  + "                           AND P.TYPEOFMERCHANDISE = ?)),\r\n"
		  + "                (SELECT MIN(PFM.FINISHINGMETHOD_ID)\r\n"
		  + "                   FROM PRODUCTFINISHINGMETHOD PFM, PRODUCT P\r\n"
		  + "                  WHERE PFM.PRODUCT_ID = ?\r\n"
		  + "                    AND PFM.PRODUCT_ID = P.PRODUCT_ID\r\n"
		  + "                    AND P.TYPEOFMERCHANDISE != ?))\r\n"
		  + "  FROM DUAL";
	  stmt = con.prepareStatement(sqlStatement);
	  int index = 1;
	  stmt.setLong(index++, polProductID);
	  stmt.setInt(index++, 4);
	  stmt.setLong(index++, polProductID);
	  stmt.setInt(index++, 4);
	  rs = stmt.executeQuery();
	  // FROM DUAL always yields one row. When both branches are NULL, getLong reads 0, so -1 stays
	  // only when the query fails.
	  if (rs.next()) {
		id = rs.getLong(1);
	  }
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return id;
  }

  /**
   * Returns the finishing method of a single product-list row if that row is valid today, with its
   * description, falling back to the session language when the requested one is missing. It
   * returns null on failure.
   */
  @Override
  public List<FinishingMethod> getFinishingMethodsForPLPC(final long plpcID,
          final long languageID) throws ServerArchipelException {
	final Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	List<FinishingMethod> productFM = null;
	final Date today = new Date(System.currentTimeMillis());
	try {
	  final String sqlStatement =
				  "select fm.finishingmethod_id,fm.code,\n"
				  + "                           (select description  \n"
				  + "                            from finishingmethod_desc  \n"
				  + "                            where finishingmethod_desc.finishingmethod_id = fm.finishingmethod_id and \n"
				  + "                                  finishingmethod_desc.language_id = ?) descr \n"
				  + "                              from productlistpercustomer plpc, finishingmethod fm\n"
				  + "                            where plpc.productlistpercustomer_id = ?\n"
				  + "                            and plpc.finishingmethod_id = fm.finishingmethod_id\n "
				  + " 									and plpc.dateactive <= ? and plpc.dateinactive>? \n order by descr \n";
	  stmt = con.prepareStatement(sqlStatement);
	  int idx = 1;

	  stmt.setLong(idx++, languageID);
	  stmt.setLong(idx++, plpcID);
	  stmt.setDate(idx++, today);
	  stmt.setDate(idx++, today);

	  rs = stmt.executeQuery();
	  productFM = new ArrayList<FinishingMethod>();
	  while (rs.next()) {
		final FinishingMethod finM = new FinishingMethod(rs.getLong(1));
		finM.setCode(rs.getString(2));
		String description = rs.getString(3);
		if (description == null) {
		  description =
				  DescriptionObjectPDHelper.getDescription("finishingmethod", finM.getID(),
					  getSession().getCurrentLanguage().getID(),
					  getSession().getLocale());
		}
		finM.addDescription(new DescriptionObject('X', null, description));
		productFM.add(finM);
	  } // end while
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	  return null;
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return productFM;
  }

  /**
   * Runs the same query and mapping as getFinishingMethodsForPLPC but returns an ArrayList. On
   * failure it sets the result to null and returns it after the finally block.
   */
  public ArrayList<FinishingMethod> getFinishingMethodsForFilter(
	  final long plpcID, final long languageID)
  throws ServerArchipelException {
	final Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<FinishingMethod> productFM = null;
	final Date today = new Date(System.currentTimeMillis());
	try {
	  final String sqlStatement =
				  "select fm.finishingmethod_id,fm.code,\n"
				  + "                           (select description  \n"
				  + "                            from finishingmethod_desc  \n"
				  + "                            where finishingmethod_desc.finishingmethod_id = fm.finishingmethod_id and \n"
				  + "                                  finishingmethod_desc.language_id = ?) descr \n"
				  + "                              from productlistpercustomer plpc, finishingmethod fm\n"
				  + "                            where plpc.productlistpercustomer_id = ?\n"
				  + "                            and plpc.finishingmethod_id = fm.finishingmethod_id\n "
				  + " 									and plpc.dateactive <= ? and plpc.dateinactive>? \n order by descr \n";
	  stmt = con.prepareStatement(sqlStatement);
	  int idx = 1;

	  stmt.setLong(idx++, languageID);
	  stmt.setLong(idx++, plpcID);
	  stmt.setDate(idx++, today);
	  stmt.setDate(idx++, today);

	  rs = stmt.executeQuery();
	  productFM = new ArrayList<FinishingMethod>();
	  while (rs.next()) {
		final FinishingMethod finM = new FinishingMethod(rs.getLong(1));
		finM.setCode(rs.getString(2));
		String description = rs.getString(3);
		if (description == null) {
		  description =
				  DescriptionObjectPDHelper.getDescription("finishingmethod", finM.getID(),
					  getSession().getCurrentLanguage().getID(),
					  getSession().getLocale());
		}
		finM.addDescription(new DescriptionObject('X', null, description));
		productFM.add(finM);
	  } // end while
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	  productFM = null;
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return productFM;
  }

  /**
   * Lists the distinct finishing methods of a contract's product lines whose end date is after the
   * database time (sysdate). Each is then filled by a separate load by ID, one extra round trip
   * per row.
   */
  @Override
  public
  ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(final long contractID,
		final long productID)
  throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<FinishingMethod> resultArrayList = null;
	String sqlStatement = null;
	try {
	  sqlStatement =
		  "select distinct CP.FINISHINGMETHOD_ID\n"
		  + "  from CONTRACTPRODUCT CP\n"
		  + "  join CONTRACT C\n"
		  + "    on CP.CONTRACT_ID = C.CONTRACT_ID\n"
		  + " where C.CONTRACT_ID = ?\n" + "   and CP.PRODUCT_ID = ?\n"
		  + "   and CP.ENDDATE > sysdate\n";

	  stmt = con.prepareStatement(sqlStatement);
	  stmt.setLong(1, contractID);
	  stmt.setLong(2, productID);

	  rs = stmt.executeQuery();
	  resultArrayList = new ArrayList<FinishingMethod>(rs.getFetchSize());
	  while (rs.next()) {
		final FinishingMethod fm =
				new FinishingMethod(rs.getLong(1));
		loadInfo(fm);
		resultArrayList.add(fm);
	  }
	} catch (Exception e) {
	  ExceptionHandlerServer.handle(e);
	  return null;
	} finally {
	  DbUtils.close(rs, stmt);
	}
	return resultArrayList;

  } // end getAvailableFinishingMethodsForContractProduct

  /**
   * Reads the special-charge links of one finishing method; the method ID is the only marker.
   */
  public static final String LOAD_FINISHINGMETHODCHARGE =
	  "select FINISHINGMETHOD_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP from FINISHINGMETHODCHARGE where FINISHINGMETHOD_ID = ?";
  /**
   * Adds one link; markers are finishing method, special charge, system user and timestamp, in
   * that order.
   */
  public static final String ADD_FINISHINGMETHODCHARGE =
	  "insert into FINISHINGMETHODCHARGE(FINISHINGMETHOD_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, "
	  + "TIMESTAMP) values (?, ?, ?, ?)";
  /**
   * Removes one link, matched by finishing method and special charge together.
   */
  public static final String REMOVE_FINISHINGMETHODCHARGE =
	  "delete from FINISHINGMETHODCHARGE where FINISHINGMETHOD_ID = ? and SPECIALCHARGE_ID = ?";
}
