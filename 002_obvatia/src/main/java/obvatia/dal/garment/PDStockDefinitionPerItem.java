/*
 * Maps stock definitions per item to the STOCKDEFINITIONPERITEM table, and answers stock,
 * reservation, transit and supplier queries about them through JDBC on the connection from
 * Transaction.getConnection(). The constructor fills the inherited SQL strings. create, store and
 * loadInfo bind or read those statements in the column order that createOrStore and
 * readDataIntoObject follow, so a column change must be made in all of them together. Linked rows
 * such as stockroom, product or supplier are first read as objects holding only an ID;
 * getAdditionalInformation and loadDetails later fill in codes, descriptions, grade reservations
 * and supply chain rules. Most query methods pass exceptions to ExceptionHandlerServer.handle and
 * close the statement and result set in finally.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomProduct;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository and typed to StockDefinitionPerItem through
 * PersistenceDelegate, whose helpers such as genericGetAll, genericLoadInfo, genericStoreAll,
 * getSQLWhere and doBindVariables are reused throughout.
 */
@Repository
public final class PDStockDefinitionPerItem extends PersistenceDelegate<StockDefinitionPerItem> implements IPDStockDefinitionPerItem {

	
	/**
	 * Used only by getUniqueItemsPerStock to load each unique item's modifications. It has no
	 * initializer here, so it must be set before that method runs.
	 */
	private IPDUniqueItem pdUniqueItem;
	
	/**
	 * Source of the product's supplier when putDefaultSupplier finds no usable default supplier on
	 * a matching definition. Like pdUniqueItem, it has no initializer here.
	 */
	private IPDProduct pdProduct;
	
	public PDStockDefinitionPerItem() {
		super();
		// CREATE names 18 columns and appends getParams(18). When creating, createOrStore binds 18
		// values in exactly this order, with the new ID first.
		CREATE = "insert into STOCKDEFINITIONPERITEM (stockdefinitionperitem_id, stockroom_id, product_id, sizedefinition_id, customer_id, customerowned "
		 +"\t, minqtynew, minqtyused, maxqtynew, maxqtyused,"
		 +" systemuser_id, timestamp "
		 +"\t, defaultsupplier_id, productconsumptiontype,"
		 +" productconsumptionranking"
		 +"  , supplychainpergradecategory, stockroomproduct_id, supplychaindefinition) values ("
		+ getParams(18) + ")";
		// STORE sets the 17 non-key columns in the same order as CREATE without the ID, and ends
		// with the ID in the where clause, so createOrStore binds the ID last when updating.
		STORE = "update STOCKDEFINITIONPERITEM set stockroom_id = ?, product_id = ?, sizedefinition_id = ?, customer_id = ?,  "
		 +"\tcustomerowned = ?, minqtynew = ?, minqtyused = ?,"
		 +" maxqtynew = ?, maxqtyused = ?, systemuser_id = ?,"
		 +"  \ttimestamp = ?, defaultsupplier_id = ?, productconsumptiontype = ?,"
		 +" productconsumptionranking = ?,"
		 +"  supplychainpergradecategory = ?, stockroomproduct_id = ?, supplychaindefinition = ?  "
		+" where stockdefinitionperitem_id = ? ";
		// TABLE_FIELDS keeps the ID first and the other 17 columns in CREATE order.
		// readDataIntoObject relies on this order and is called with start index 2 to skip the ID.
		TABLE_FIELDS = "stockdefinitionperitem_id, stockroom_id, product_id, sizedefinition_id, customer_id, customerowned "
		 +" , minqtynew, minqtyused, maxqtynew, maxqtyused,"
		 +" systemuser_id, timestamp "
		 +" , defaultsupplier_id, productconsumptiontype,"
		 +" productconsumptionranking"
		 +"  , supplychainpergradecategory, stockroomproduct_id, supplychaindefinition ";
		LOAD = "select " + TABLE_FIELDS + " from STOCKDEFINITIONPERITEM where stockdefinitionperitem_id = ? ";
		REMOVE = "delete from STOCKDEFINITIONPERITEM where stockdefinitionperitem_id = ? ";
		// Reads the user and timestamp of one row while locking it with FOR UPDATE. Both columns
		// are rewritten by every create or store.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STOCKDEFINITIONPERITEM where stockdefinitionperitem_id = ? for update";
	}
	

	/**
	 * Returns one StockDefinitionPerItem per row that matches the criteria. Linked stockroom,
	 * product, size, customer, default supplier and stockroom product come back as objects holding
	 * only an ID, and NULL links stay null. The column parsing repeats readDataIntoObject inline,
	 * so both must change together with the select list.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT STOCKDEFINITIONPERITEM_ID,STOCKROOM_ID,PRODUCT_ID,SIZEDEFINITION_ID,CUSTOMER_ID,CUSTOMEROWNED,MINQTYNEW,MINQTYUSED,MAXQTYNEW,MAXQTYUSED,SYSTEMUSER_ID,TIMESTAMP,DEFAULTSUPPLIER_ID, PRODUCTCONSUMPTIONTYPE, PRODUCTCONSUMPTIONRANKING,  "+
			" SUPPLYCHAINPERGRADECATEGORY, STOCKROOMPRODUCT_ID, SUPPLYCHAINDEFINITION"
			+" FROM STOCKDEFINITIONPERITEM WHERE 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a clause; without a clause the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// index starts at 1 and is moved once past the ID already read, so the first
				// linked column read is column 2.
				int index = 1;
				StockDefinitionPerItem stockdefinitionperitem = new StockDefinitionPerItem(id);
				index++;

				long linkedID = rs.getLong(index++);
				// wasNull is checked after getLong because getLong returns 0 for SQL NULL. A NULL
				// stockroom therefore leaves the link null instead of creating a StockRoom with ID
				// 0.
				if (rs.wasNull()) {
					stockdefinitionperitem.setStockRoom(null);
				}
				else
					stockdefinitionperitem.setStockRoom(
								new StockRoom(linkedID)
							);
				
				
				linkedID = rs.getLong(index++);
				if (rs.wasNull()) {
					stockdefinitionperitem.setProduct(null);
				}
				else
					stockdefinitionperitem.setProduct(
								new Product(linkedID)
							);
				
				
				linkedID = rs.getLong(index++);
				if (rs.wasNull()) {
					stockdefinitionperitem.setSizeDefinition(null);
				}
				else
					stockdefinitionperitem.setSizeDefinition(
								new SizeDefinition(linkedID)
							);
				
				
				linkedID = rs.getLong(index++);
				if (rs.wasNull()) {
					stockdefinitionperitem.setCustomer(null);
				}
				else
					stockdefinitionperitem.setCustomer(
								new Customer(linkedID)
							);
				
				
				// Only the exact string Y gives true; N, NULL or any other value gives false.
				stockdefinitionperitem.setCustomerOwned("Y".equals(rs.getString(index++)));
				
				
				stockdefinitionperitem.setMinQtyNew(rs.getLong(index++));
				
				stockdefinitionperitem.setMinQtyUsed(rs.getLong(index++));
				
				stockdefinitionperitem.setMaxQtyNew(rs.getLong(index++));
				
				stockdefinitionperitem.setMaxQtyUsed(rs.getLong(index++));
				
				stockdefinitionperitem.setSystemUserID(rs.getLong(index++));
				
				
				stockdefinitionperitem.setTimestamp(rs.getTimestamp(index++));
				
				
				linkedID = rs.getLong(index++);
				if (rs.wasNull()) {
					stockdefinitionperitem.setDefaultSupplier(null);
				}
				else
					stockdefinitionperitem.setDefaultSupplier(
								new Supplier(linkedID)
							);
				
				
				// These int codes are copied as stored, and getInt returns 0 for NULL.
				stockdefinitionperitem.setProductConsumptionType(rs.getInt(index++));
				
				stockdefinitionperitem.setProductConsumptionRanking(rs.getInt(index++));
				
				
				stockdefinitionperitem.setSupplyChainPerGradeCategory(rs.getInt(index++));
				
				linkedID = rs.getLong(index++);
				if (rs.wasNull()) {
					stockdefinitionperitem.setStockroomProduct(null);
				}
				else
					stockdefinitionperitem.setStockroomProduct(
								new StockRoomProduct(linkedID)
							);
				
				
				stockdefinitionperitem.setSupplyChainDefinition(rs.getInt(index++));
				
				al.add(stockdefinitionperitem);
			}
		} catch (Exception e) // Catch all exceptions
		{
			ExceptionHandlerServer.handle(e);
		} finally {
			// Close the result set, the statement
			DbUtils.close(rs, stmt);
		}
		return al;
		}

	

	
	/**
	 * Expects stmt to be the LOAD statement. It binds the object's ID as the only parameter and
	 * fills the object from the single row. Reading starts at column 2 because column 1 is the ID
	 * the object already holds. A missing row raises an SQLException carrying
	 * ExceptionHandlerServer.NO_DATA_FOUND instead of leaving the object empty.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, StockDefinitionPerItem po)
			throws Exception {


		ResultSet rs = null;

		try {

			StockDefinitionPerItem stockdefinitionperitem = po;
			

			stmt.setLong(1, stockdefinitionperitem.getID());
			rs = stmt.executeQuery();

			if (!rs.next())
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);

			readDataIntoObject(rs, stockdefinitionperitem, 1 + 1);

		} finally {

			// Only the result set is closed here; the statement comes from outside and is not
			// closed by this method.
			DbUtils.close(rs);
		}
	}

	
	/**
	 * Reads the 17 non-key columns in TABLE_FIELDS order starting at index, and returns the index
	 * just past them. Example: called with 2, it reads columns 2 to 18 and returns 19, which
	 * getStockDefinitionPerItem uses to reach the joined supplier type.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, StockDefinitionPerItem po,
			int index) throws SQLException {

		StockDefinitionPerItem stockdefinitionperitem = po;
		

		 // For each nullable link, wasNull after getLong tells SQL NULL apart from a real ID, so
		 // NULL leaves the link null rather than an object with ID 0.
		 long linkedID = rs.getLong(index++);
		 if (rs.wasNull()) {
			 stockdefinitionperitem.setStockRoom(null);
		 } else {
			 stockdefinitionperitem
			 		.setStockRoom(new StockRoom(linkedID));
		 }
		 
		 
		 linkedID = rs.getLong(index++);
		 if (rs.wasNull()) {
			 stockdefinitionperitem.setProduct(null);
		 } else {
			 stockdefinitionperitem
			 		.setProduct(new Product(linkedID));
		 }
		 
		 
		 linkedID = rs.getLong(index++);
		 if (rs.wasNull()) {
			 stockdefinitionperitem.setSizeDefinition(null);
		 } else {
			 stockdefinitionperitem
			 		.setSizeDefinition(new SizeDefinition(linkedID));
		 }
		 
		 
		 linkedID = rs.getLong(index++);
		 if (rs.wasNull()) {
			 stockdefinitionperitem.setCustomer(null);
		 } else {
			 stockdefinitionperitem
			 		.setCustomer(new Customer(linkedID));
		 }
		 
		 
		 stockdefinitionperitem.setCustomerOwned("Y".equals(rs.getString(index++)));
		 
		 
		 stockdefinitionperitem.setMinQtyNew(rs.getLong(index++));
		 
		 stockdefinitionperitem.setMinQtyUsed(rs.getLong(index++));
		 
		 stockdefinitionperitem.setMaxQtyNew(rs.getLong(index++));
		 
		 stockdefinitionperitem.setMaxQtyUsed(rs.getLong(index++));
		 
		 stockdefinitionperitem.setSystemUserID(rs.getLong(index++));
		 
		 
		 stockdefinitionperitem.setTimestamp(rs.getTimestamp(index++));
		 
		 
		 linkedID = rs.getLong(index++);
		 if (rs.wasNull()) {
			 stockdefinitionperitem.setDefaultSupplier(null);
		 } else {
			 stockdefinitionperitem
			 		.setDefaultSupplier(new Supplier(linkedID));
		 }
		 
		 
		 stockdefinitionperitem.setProductConsumptionType(rs.getInt(index++));
		 
		 stockdefinitionperitem.setProductConsumptionRanking(rs.getInt(index++));
		 
		 
		 stockdefinitionperitem.setSupplyChainPerGradeCategory(rs.getInt(index++));
		 
		 linkedID = rs.getLong(index++);
		 if (rs.wasNull()) {
			 stockdefinitionperitem.setStockroomProduct(null);
		 } else {
			 stockdefinitionperitem
			 		.setStockroomProduct(new StockRoomProduct(linkedID));
		 }
		 
		 
		 stockdefinitionperitem.setSupplyChainDefinition(rs.getInt(index++));
		 
		return index;
	}

	
	/**
	 * Fills a loaded definition with lookup details, its grade reservations, its stockroom product
	 * and its supply chain rules. The grade reservation query always filters by this definition's
	 * ID and asks for ordering by definition and priority. The loadOOS condition is added only
	 * when the application server reports the PSPOOS module.
	 */
	@Override
	public void loadDetails(StockDefinitionPerItem po)
   			throws ServerArchipelException {

		boolean hasPSPOOS = false;
		try {
			hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
		} catch (Exception ex) {
			hasPSPOOS = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}

		StockDefinitionPerItem stockdefinitionperitem = po;

		

		// Load stockroom, product, size and customer details into the stock definition
		getAdditionalInformation(stockdefinitionperitem);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("stockDefinitionPerItem", 1, stockdefinitionperitem.getID(), 9);


		sc.addCondition("orderBySdiAndPriority", 1, true, 9);
		
		if (hasPSPOOS) {
			sc.addCondition("loadOOS", 1, true, 9);
		}

		// Replaces the reservation list with whatever genericGetAll returns for the criteria
		// above.
		stockdefinitionperitem.setAllStockReservationsPerGrade(genericGetAll(sc,
				StockReservationPerGrade.class));
		
		
		// The stockroom product is loaded in place only when one is linked; a null link stays
		// null.
		if (stockdefinitionperitem.getStockroomProduct() != null) {
			this.genericLoadInfo(stockdefinitionperitem.getStockroomProduct());
		}
		
		SelectionCriteria scSupplyChainRules = new SelectionCriteria();
		scSupplyChainRules.addCondition("STOCKDEFINITIONPERITEM", 1,
				stockdefinitionperitem.getID(),
				9);
			
		// Supply chain rules use a separate criteria object keyed on the STOCKDEFINITIONPERITEM
		// column. actionsAfterCreatePO and actionsAfterStorePO write the same list back.
		stockdefinitionperitem.setAllSupplyChainRules(this
				.genericGetAll(scSupplyChainRules,  SupplyChainRules.class));
		

	}
	
	
	


	/**
	 * Fills in codes, names, descriptions and flags for the definition's stockroom, product, size,
	 * color, fabric, customer and default supplier from one joined query. Stockroom, product,
	 * size, color and fabric are inner joins, so if any of them is missing no row comes back and
	 * the object stays unchanged; only the customer is an outer join. The object's stockroom,
	 * product and size definition must already be set, because their setters are called on them
	 * directly.
	 */
	@Override
	public void getAdditionalInformation(StockDefinitionPerItem stockdefinitionperitem) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// New descriptions are tagged with the session's current language, and the same ID is
		// bound into the query below.
		long languageID = getSession().getCurrentLanguage().getID();

		try {

			// The select list order is the read order used below, and each
			// getCFsDescriptionSubSelect inserts a description sub-select that takes one language
			// bind.
			String sqlStatement = "select s.code,s.name, s.volumecheck"
								+ ",p.code,  "
								+ getCFsDescriptionSubSelect("p.PRODUCT_ID",
								"PRODUCT")
								+ ", P.TYPEOFMERCHANDISE"

								+ ", d.code,"
								+ getCFsDescriptionSubSelect("d.sizedefinition_id", "SIZEDEFINITION")

								+ ", color.color_id"
								+ ", color.code"
								+ ", fabric.fabric_id"
								+ ", fabric.code"

								+ ", c.customernumber"
								+ ", c.name"
								+ ", "
								+ getCFsDescriptionSubSelect("COLOR.COLOR_ID",
								"COLOR")
								+ ", "
								+ getCFsDescriptionSubSelect("FABRIC.FABRIC_ID",
								"FABRIC")
								+ " , p.supplier_id"
								+ ", p.USEGRADECATEGORYDEFECT"
								+ ", s.USEGRADECATEGORYDEFECT"
								+ ", s.backordersinavailablecalc"
								+ ",  (select ssp.suppliertype from supplier ssp where ssp.supplier_id = a.defaultsupplier_id)"
										
								+ " from stockdefinitionperitem a "
								
								+ "   left outer join customer c on a.customer_id = c.customer_id " 
								
								+ "   , product p,stockroom s, sizedefinition d, fabric, color"
								+ " where a.stockdefinitionperitem_id = ?"
								+ " and a.stockroom_id = s.stockroom_id"
								+ " and a.product_id = p.product_id"
								+ " and a.sizedefinition_id = d.sizedefinition_id"
								+ " and p.color_id = color.color_id"
								+ " and p.fabric_id = fabric.fabric_id ";

			// The supplier type comes from a scalar sub-select in the select list, so a definition
			// without a default supplier still returns its row, with NULL in that column.
			stmt = con.prepareStatement(sqlStatement);

			// Four language binds come first because the four description sub-selects (product,
			// size, color, fabric) all sit before the single ID placeholder in the where clause.
			int idx = 1;
			stmt
					.setLong(idx++, getSession().getCurrentLanguage()
							.getID());
			stmt
					.setLong(idx++, getSession().getCurrentLanguage()
							.getID());
			stmt
					.setLong(idx++, getSession().getCurrentLanguage()
							.getID());
			stmt
					.setLong(idx++, getSession().getCurrentLanguage()
							.getID());

			stmt.setLong(idx++, stockdefinitionperitem.getID());
			rs = stmt.executeQuery();

			// At most one row is expected, since the definition is looked up by its own ID.
			if (rs.next()) {
				idx = 1;
				// Take stockroom-code
				stockdefinitionperitem.getStockRoom().setCode(
						rs.getString(idx++));
				stockdefinitionperitem.getStockRoom().setName(
						rs.getString(idx++));
				
				stockdefinitionperitem.getStockRoom().setVolumeCheck( "Y".equals(rs.getString(idx++)) );

				// Take product-code
				stockdefinitionperitem.getProduct().setCode(
						rs.getString(idx++));
				DescriptionObject dobj = new DescriptionObject();
				dobj.setDescription(rs.getString(idx++));
				dobj.setLanguage(new Language(languageID));
				stockdefinitionperitem.getProduct().addDescription(dobj);
				stockdefinitionperitem.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
	
				stockdefinitionperitem.getSizeDefinition().setCode(
						rs.getString(idx++));
				DescriptionObject dobj2 = new DescriptionObject();
				dobj2.setDescription(rs.getString(idx++));				
				dobj2.setLanguage(new Language(languageID));
				stockdefinitionperitem.getSizeDefinition().addDescription(dobj2);
				
				
				// Color and fabric are replaced by new objects holding only an ID before their
				// codes and descriptions are set, so any earlier color or fabric object on the
				// product is dropped.
				stockdefinitionperitem.getProduct().setColor(
						new Color(rs.getLong(idx++)));
				stockdefinitionperitem.getProduct().getColor().setCode(rs.getString(idx++));

				stockdefinitionperitem.getProduct().setFabric(
						new Fabric(rs.getLong(idx++)));
				stockdefinitionperitem.getProduct().getFabric().setCode(rs.getString(idx++));

				// When the definition has no customer, the two customer columns are skipped by
				// moving idx forward, which keeps every later column at its position; the outer
				// join leaves those columns NULL anyway.
				if (stockdefinitionperitem.getCustomer() != null) {
					stockdefinitionperitem.getCustomer().setNumber(rs.getLong(idx++));
					stockdefinitionperitem.getCustomer().setName(rs.getString(idx++));
				} else {
					idx++;
					idx++;
				}

				dobj = new DescriptionObject();
				dobj.setDescription(rs.getString(idx++));
				dobj.setLanguage(new Language(languageID));
				
				stockdefinitionperitem.getProduct().getColor().addDescription(dobj);

				dobj = new DescriptionObject();
				dobj.setDescription(rs.getString(idx++));
				dobj.setLanguage(new Language(languageID));

				stockdefinitionperitem.getProduct().getFabric().addDescription(dobj);
				
				// The product's own supplier is replaced with a Supplier holding only the ID from
				// product.supplier_id; getLong gives 0 if that column is NULL.
				stockdefinitionperitem.getProduct().setSupplier(
						new Supplier(rs.getLong(idx++)));
				
				stockdefinitionperitem.getProduct().setUseGradeCategoryDefect( 
							"Y".equals(rs.getString(idx++)) );
				
				stockdefinitionperitem.getStockRoom().setUseGradecategoryDefect( 
							"Y".equals(rs.getString(idx++)) );
				
				stockdefinitionperitem.getStockRoom().setBackOrdersInAvailableCalc( rs.getInt(idx++) );
				
				// The supplier type is set only when the definition holds a default supplier
				// object; otherwise its column is skipped.
				if (stockdefinitionperitem.getDefaultSupplier() != null) {
					stockdefinitionperitem.getDefaultSupplier().setSupplierType( rs.getInt(idx++) );
				} else {
					idx++;					
				}

			}
		} catch (Exception e) // Catch all exceptions
		{
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		}

	

	/**
	 * Shared binder for create and store. It binds the 17 non-key values in CREATE and STORE
	 * order, with the ID first when creating or last when storing, and then executes. On create, a
	 * new ID comes from getTableNextID, is written into the object before binding and is returned;
	 * on store, the return value is 0. The user ID and current time are always written as the
	 * row's change stamp, whatever values the object holds.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
			long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		
		int index = 1;

		StockDefinitionPerItem stockdefinitionperitem = (StockDefinitionPerItem)po;

		if (createOperation) {
			// The ID is set on po before any execution, so po carries the new ID even if the
			// insert later fails.
			id = getTableNextID(Transaction.getConnection(),
					"STOCKDEFINITIONPERITEM");
			stmt.setLong(index++, id);
			//Set ID of 'Real-Object to new computed ID
			po.setID(id);
		}

		// Each nullable link is written as NUMERIC NULL when absent. index moves after the
		// if/else, so both branches bind the same position.
		if (stockdefinitionperitem.getStockRoom() == null) 
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, stockdefinitionperitem.getStockRoom().getID());
		index++;
		
		
		if (stockdefinitionperitem.getProduct() == null) 
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, stockdefinitionperitem.getProduct().getID());
		index++;
		
		
		if (stockdefinitionperitem.getSizeDefinition() == null) 
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, stockdefinitionperitem.getSizeDefinition().getID());
		index++;
		
		
		if (stockdefinitionperitem.getCustomer() == null) 
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, stockdefinitionperitem.getCustomer().getID());
		index++;
		
		
		// Booleans are stored as Y or N, matching the Y test used when reading.
		stmt.setString(index++, stockdefinitionperitem.isCustomerOwned()?"Y":"N");
		
		
		stmt.setLong(index++, stockdefinitionperitem.getMinQtyNew());
		
		stmt.setLong(index++, stockdefinitionperitem.getMinQtyUsed());
		
		stmt.setLong(index++, stockdefinitionperitem.getMaxQtyNew());
		
		stmt.setLong(index++, stockdefinitionperitem.getMaxQtyUsed());
		
		
		stmt.setLong(index++, sysUserID);
		
		
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		
		
		// A default supplier with ID 0 or less is also written as NULL. Example: the Supplier(0)
		// that getDefaultSupplier builds from a NULL column is stored as NULL, not as 0.
		if (stockdefinitionperitem.getDefaultSupplier() == null || stockdefinitionperitem.getDefaultSupplier().getID() <=0) 
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, stockdefinitionperitem.getDefaultSupplier().getID());
		index++;
		
		
		stmt.setInt(index++, stockdefinitionperitem.getProductConsumptionType());
		
		stmt.setInt(index++, stockdefinitionperitem.getProductConsumptionRanking());
		
		
		stmt.setInt(index++, stockdefinitionperitem.getSupplyChainPerGradeCategory());
		
		// Here index moves inside each branch, which has the same net effect of one step.
		if (stockdefinitionperitem.getStockroomProduct() == null || stockdefinitionperitem.getStockroomProduct().getID() <=0) 
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, stockdefinitionperitem.getStockroomProduct().getID());
		
		
		stmt.setInt(index++, stockdefinitionperitem.getSupplyChainDefinition());
		
		

		// In STORE the ID is the 18th placeholder, after the 17 set values.
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		
		

		int rows = stmt.executeUpdate();

		// An update that touches no row means the ID does not exist and is reported as
		// NO_DATA_FOUND. Inserts are not checked this way.
		if ((!createOperation) && (rows == 0))
			throw new java.sql.SQLException("", "",
					ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}

	
	/**
	 * Inserts the object with a newly generated ID and returns that ID.
	 */
	@Override
	public long create(PreparedStatement stmt, StockDefinitionPerItem po,
			long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Updates the row with the object's ID and fails with NO_DATA_FOUND if no row matched.
	 */
	@Override
	public void store(PreparedStatement stmt, StockDefinitionPerItem po,
			long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	

	/**
	 * Lists each unique item in stock for this definition as a row of plain values for display. An
	 * item matches when its product, size and ownership equal the definition's, and its related
	 * customer equals the definition's customer or both are NULL or 0. It must also sit in a
	 * location that holds stock for one of the definition's grade reservations, with the same
	 * grade. Each row holds grade code, row code, location code, primary ID, last-on-stock and
	 * first-issue dates, three modification codes, three week counts, washes, repairs, rewashes,
	 * user name, timestamp and area code.
	 */
	@Override
	public ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new java.util.ArrayList();

		try {

			String sqlStatement = "select qg.code,sl.rowcode,sl.locationcode,ui.uniqueitem_id,ui.primaryid"
								+ ",uifi.lastonstockdate,uifi.firstissuedate,uifi.daysincircprevissue,uifi.daysinstockprevious"
								+ ",ui.washestotal,ui.repairstotal,ui.rewashtotal"
								+ ", ui.systemuser_id,ui.timestamp,sl.areacode"
								+ " from stockquantity sq, stockreservationpergrade srpg,uniqueitem ui, uniqueitemfixedinfo uifi, stockroomlocation sl,qualitygrade qg, stockdefinitionperitem sdpi"
								+ " where sdpi.stockdefinitionperitem_id = ?"
								+ " and srpg.stockdefinitionperitem_id = sdpi.stockdefinitionperitem_id"
								+ " and sq.stockreservationpergrade_id = srpg.stockreservationpergrade_id"
								+ " and sl.stockroomlocation_id = sq.stockroomlocation_id"
								+ " and ui.product_id = sdpi.product_id"
								+ " and ui.sizedefinition_id = sdpi.sizedefinition_id"
								+ " and ui.customerowned = sdpi.customerowned"
								+ " and ((ui.relatedcustomer_id = sdpi.customer_id) or ((nvl(ui.relatedcustomer_id, 0) = 0) and (nvl(sdpi.customer_id, 0) = 0))) "
								+ " and uifi.uniqueitem_id = ui.uniqueitem_id"
								+ " and uifi.stockroomlocation_id = sl.stockroomlocation_id"
								+ " and uifi.qualitygrade_id = srpg.qualitygrade_id"
								+ " and qg.qualitygrade_id = srpg.qualitygrade_id ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockDefinitionPerItemID);

			rs = stmt.executeQuery();

			while (rs.next()) {

				ArrayList record = new ArrayList();

				record.add(rs.getString(1));
				record.add(rs.getString(2));
				record.add(rs.getString(3));
				// The item ID is not put in the row. It is only used to load the item's
				// modifications, which costs one extra query per row.
				long uniqueitem_id = rs.getLong(4);
				record.add(rs.getString(5)); //PrimaryId

				java.sql.Date lastonstock = rs.getDate(6);
				record.add(lastonstock);
				java.sql.Date firstissue = rs.getDate(7);
				record.add(firstissue);

				ArrayList modifications = pdUniqueItem.loadAllModifications(uniqueitem_id);

				if (modifications != null) {
					UniqueItemModification uim1 = null;
					UniqueItemModification uim2 = null;
					UniqueItemModification uim3 = null;
					// Modifications are placed by sequence number 1 to 3 and any other number is
					// ignored. If two share a number, the later one in the list wins.
					for (Iterator it = modifications.iterator(); it.hasNext();) {
						UniqueItemModification uim = (UniqueItemModification)it.next();

						if (uim.getSequenceNumber() == 1)
							uim1 = uim;
						if (uim.getSequenceNumber() == 2)
							uim2 = uim;
						if (uim.getSequenceNumber() == 3)
							uim3 = uim;
					}
					// An empty string fills a slot whose sequence number is missing, so every row
					// gets three modification entries.
					if (uim1 == null)
						record.add("");
					else
						record.add(uim1.getCode());
					if (uim2 == null)
						record.add("");
					else
						record.add(uim2.getCode());
					if (uim3 == null)
						record.add("");
					else
						record.add(uim3.getCode());

				} else {
					record.add("");
					record.add("");
					record.add("");
				}

				//Add weeks in circulation
				record.add((long) ABSUtil.round(rs.getLong(8) / 7.0, 0));

				//Add weeks in stock since the last on-stock date
				java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
				// Days from the last on-stock date to today, divided by 7.0 and rounded. Example:
				// 21 days gives 3.0, so 3.
				record.add( (int)ABSUtil.round(ABSUtil.getDaysBetween(lastonstock, currentDate) / 7.0, 0));

				//Add weeks in stock including previous stock periods
				long daysinstockprev = rs.getLong(9);
				// Same count plus the stored days in stock from earlier periods. Example: 10 days
				// now plus 18 earlier gives 28 days, so 4.0 weeks.
				record.add( (int)ABSUtil.round((ABSUtil.getDaysBetween(lastonstock, currentDate)+daysinstockprev) / 7.0, 0) );

				//Add Washes,Repairs,Rewash
				record.add(rs.getInt(10));
				record.add(rs.getInt(11));
				record.add(rs.getInt(12));

				//Add username
				record.add(AppServer.getInstance().getSysUserName(rs.getLong(13)));
				//Add timestamp
				record.add(rs.getTimestamp(14));

				//Add areacode
				record.add(rs.getString(15));

				al.add(record);

			}
		} catch (Exception e) // Catch all exceptions
		{
			ExceptionHandlerServer.handle(e);
		} finally {
			
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	
	/**
	 * Lists the work orders whose lines hold reservations on this definition's grade reservations,
	 * optionally narrowed by sc, with one display row per distinct combination of selected
	 * columns. For emblem products, a second query over emblem reservations is added with UNION,
	 * which also removes duplicate rows. The binds follow placeholder order: three language IDs
	 * for the description sub-selects, the definition ID, then the criteria, all repeated for the
	 * emblem half.
	 */
	@Override
	public ArrayList<ArrayList<Object>> getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc)throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		
		PreparedStatement stmt = null;
		
		ResultSet rs = null;
		
		ArrayList<ArrayList<Object>> al = new ArrayList<ArrayList<Object>>();

		long languageID = getSession().getCurrentLanguage().getID();

		try	{
			
			// Runs as a separate query before the main one, to decide whether the emblem half is
			// needed.
			boolean isEmblem = isStockDefinitionPerItemEmblem(stockDefinitionPerItemID);

			String sqlStatement = "select distinct d.workordernumber,"
					+ getCFsDescriptionSubSelect("STATUS.STATUS_ID", "STATUS")
					+ ", d.customer_link_id,customer.customernumber,customer.name,d.weareremployment_link_id,wearer.wearernumber,wearer.fullname,e.sequencenumber,d.neededdate,qualitygrade.code,c.codeuniquely,c.quantityordered,c.quantityfilled,c.quantitycancelled"
					+ ", d.systemuser_id,d.timestamp"
					+ ", rc.code, " 
					+ getCFsDescriptionSubSelect("C.REASONCODE_ID", "REASONCODE")
					+ ",  fm.code, " 
					+ getCFsDescriptionSubSelect("C.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
 					+ ", d.origin , po.purchaseordernumber, "
 					+" systemuser.username, systemuser.fullname, d.approvaltimestamp, d.workorder_id"
					+ " from stockreservationpergrade a, workorderlinereservation b, workorderline c left outer join ( select pol.purchaseorderline_id, poh.purchaseordernumber " 
					+"\n       from purchaseorderline pol, purchaseorderheader poh " 
					+"\n       where pol.purchaseorderheader_id=poh.purchaseorderheader_id ) PO on po.purchaseorderline_id=c.purchaseorderline_id "
					+", reasoncode rc, finishingmethod fm       , workorder d left outer join systemuser systemuser on systemuser.systemuser_id = d.approvaluser_id           left outer join customer on d.customer_link_id = customer.customer_id           left outer join                    (weareremployment e left outer join wearer on e.wearer_id = wearer.wearer_id )                 on d.weareremployment_link_id = e.weareremployment_id       , status , qualitygrade"
					+ " where a.stockdefinitionperitem_id = ?"
					+ " and a.stockreservationpergrade_id = b.stockreservationpergrade_id"
					+ " and b.workorderline_id = c.workorderline_id"
					+ " and c.workorder_id = d.workorder_id"
					+ " and d.status_id = status.status_id"
					+ " and c.requestedgrade_id = qualitygrade.qualitygrade_id "
					+ " and c.reasoncode_id=rc.reasoncode_id "
					+ " and c.finishingmethod_id=fm.finishingmethod_id ";
			
			// The same criteria text is appended to both halves, so both are bound from sc.
			String sqlWhere = getSQLWhere(sc);
			
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// The emblem half fills the uniquely-coded flag with N, takes ordered and filled from
			// the emblem line's requested and issued quantities, sets cancelled to 0, and uses the
			// grade with priority 1 instead of the line's requested grade. Its columns must stay
			// in step with the first half for the union to work.
			if (isEmblem) {
				  sqlStatement = "("+sqlStatement+") union (select distinct d.workordernumber,"
					+ getCFsDescriptionSubSelect("STATUS.STATUS_ID", "STATUS")
					+ ", d.customer_link_id,customer.customernumber,customer.name,d.weareremployment_link_id,wearer.wearernumber,wearer.fullname,e.sequencenumber,d.neededdate,qualitygrade.code"
					+ ",'N',we.qtyrequested,we.qtyissued,0"
					+ ", d.systemuser_id,d.timestamp"
					+ ", rc.code," 
					+ getCFsDescriptionSubSelect("C.REASONCODE_ID", "REASONCODE")
					+ ", fm.code, "
					+ getCFsDescriptionSubSelect("C.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
 					+ ", d.origin, po.purchaseordernumber, "
					+" systemuser.username, systemuser.fullname, d.approvaltimestamp, d.workorder_id "
					+ " from stockreservationpergrade a, workorderlineemblemreservation b, workorderline c left outer join ( select pol.purchaseorderline_id, poh.purchaseordernumber " 
					+"\n       from purchaseorderline pol, purchaseorderheader poh " 
					+"\n       where pol.purchaseorderheader_id=poh.purchaseorderheader_id ) PO on po.purchaseorderline_id=c.purchaseorderline_id "
					+", reasoncode rc, finishingmethod fm, workorderlineemblem we       , workorder d left outer join systemuser systemuser on systemuser.systemuser_id = d.approvaluser_id           left outer join customer on d.customer_link_id = customer.customer_id           left outer join                    (weareremployment e left outer join wearer on e.wearer_id = wearer.wearer_id )                 on d.weareremployment_link_id = e.weareremployment_id       , status , qualitygrade "
		 		+ " where a.stockdefinitionperitem_id = ?"
			  + " and  a.stockreservationpergrade_id = b.stockreservationpergrade_id"
			  + " and  b.workorderlineemblem_id = we.workorderlineemblem_id"
			  + " and  we.workorderline_id = c.workorderline_id"
			  + " and  c.workorder_id = d.workorder_id"
			  + " and  d.status_id = status.status_id"
			  + " and  qualitygrade.priority = 1 "
			  + " and c.reasoncode_id=rc.reasoncode_id "
			  + " and c.finishingmethod_id=fm.finishingmethod_id "
			  + (sqlWhere != null ? " AND " + sqlWhere : "") + ")";
			}

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, stockDefinitionPerItemID);
			
			if (sqlWhere != null) {
				// index moves forward by the number of conditions so the emblem half's parameters
				// follow. This depends on each condition binding exactly one value.
				doBindVariables(index, stmt, sc);
				index += sc.getNoConditions();
			}

			
			if (isEmblem) {
			
				stmt.setLong(index++, languageID);
				stmt.setLong(index++, languageID);
				stmt.setLong(index++, languageID);
				stmt.setLong(index++, stockDefinitionPerItemID);
			
			}

			if (isEmblem && sqlWhere != null) {
				doBindVariables(index, stmt, sc);
				index += sc.getNoConditions();
			}
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				
				int idx = 1;
				
				ArrayList<Object> record = new ArrayList<Object>();

				record.add(rs.getLong(idx++));
				record.add(rs.getString(idx++));

				// The customer link ID is read only to test it for NULL. When it is NULL, null is
				// added for customer number and name and both columns are skipped.
				rs.getLong(idx++);
				if (rs.wasNull()) {
					record.add(null);
					record.add(null);
					idx++;idx++;
				} else {
					record.add(rs.getLong(idx++));
					record.add(rs.getString(idx++));
				}

				// The wearer link works the same way: without a wearer employment, three nulls
				// take the place of wearer number, full name and sequence number.
				rs.getLong(idx++);
				if (rs.wasNull()) {
					record.add(null);
					record.add(null);
					record.add(null);
					idx++;idx++;idx++;
				} else {
					record.add(rs.getLong(idx++));
					record.add(rs.getString(idx++));
					record.add(rs.getInt(idx++));
				}

				record.add(ABSUtil.fromDateToLong(rs.getDate(idx++)));
				record.add(rs.getString(idx++));

				// The uniquely-coded column is compared with Y; the emblem half always supplies N.
				record.add(rs.getString(idx++).equals("Y"));
				int qtyOrdered = rs.getInt(idx++);
				record.add(qtyOrdered);
				int qtyFilled = rs.getInt(idx++);
				record.add(qtyFilled);
				int qtyCancelled = rs.getInt(idx++);
				record.add(qtyCancelled);

				record.add(AppServer.getInstance().getSysUserName(
						rs.getLong(idx++)));
				record.add(rs.getTimestamp(idx++));
				record.add(rs.getString(idx++));
				record.add(rs.getString(idx++));
				record.add(rs.getString(idx++));
				record.add(rs.getString(idx++));
				record.add(rs.getInt(idx++));
				// The purchase order number comes from an outer join, so NULL becomes null rather
				// than 0.
				long poNumber = rs.getLong(idx++);
				record.add( rs.wasNull() ? null : poNumber);
				
				record.add(rs.getString(idx++));
				record.add(rs.getString(idx++));
				
				//Approval timestamp
				record.add(rs.getTimestamp(idx++));
							
				//Work order id
				record.add(rs.getLong(idx++));

				// open quantity
				record.add(qtyOrdered - qtyFilled - qtyCancelled);

				// Each row ends with the open quantity. Example: ordered 10, filled 4, cancelled 1
				// gives 5.
				al.add(record);

			}

		} catch (java.sql.SQLException e)
		{

			// Only SQLException is caught here. Other exceptions propagate once finally has closed
			// the statement and result set.
			ExceptionHandlerServer.handle(e);

		} finally {
			
			
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Lists stock transfer lines not yet accepted for this definition's product, size, ownership
	 * and customer, where shipped minus accepted minus rejected is above zero. With transitIN
	 * true, it matches transfers whose target is the definition's stockroom and that stockroom's
	 * managing business unit, and reports the source business unit and stockroom. With transitIN
	 * false, it matches transfers leaving them and reports the targets.
	 */
	@Override
	public ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIN) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();

		try	{

			// Lines are outer-joined with their unaccepted unique items. For uniquely coded lines,
			// the timestamp and user come from the unique-item row; for other lines, they come
			// from the line itself.
			String sqlStatement = "select sth.stocktransferheader_id, stu.primary_id idcode,\n" +
					"       stl.uniquelycoded uniquelycoded,\n" +
					"       stl.qtyshipped qtyshipped,\n" +
					"       stl.qtyaccepted qtyaccepted,\n" +
					"       stl.qtyrejected qtyrejected,\n" +
					"       decode(stl.uniquelycoded, 0, stl.timestamp, stu.timestamp) timestamp,\n" +
					"       decode(stl.uniquelycoded, 0, stl.systemuser_id, stu.systemuser_id) systemuser_id,\n" +
					"       q.code grade,\n" +
					"       (select wo.workordernumber\n" +
					"          from workorder wo\n" +
					"         where wo.workorder_id = sth.stockdeliveryworkorder_id) workorder,\n" +
					"       (select po.purchaseordernumber\n" +
					"          from purchaseorderheader po\n" +
					"         where po.purchaseorderheader_id =\n" +
					"               sth.internalpurchaseorderheader_id) purchaseorder,\n" +
					"       (select bu.code\n" +
					"          from businessunit bu\n" +
					"         where bu.businessunit_id = "+ (transitIN ? "sth.sourcebusinessunit_id" : "sth.targetbusinessunit_id")+ ") businessunitcode,\n" +
					"       (select sr.code\n" +
					"          from stockroom sr\n" +
					"         where sr.stockroom_id = "+ (transitIN ? "sth.sourcestockroom_id" : "sth.targetstockroom_id")+ ") stockroomcode\n" +
					"  from stocktransferheader     sth,\n" +
					"       stocktransferline       stl left outer join stocktransferuniqueitem stu on\n" +
					"       (stu.stocktransferheader_id = stl.stocktransferheader_id and stu.stocktransferline_id = stl.stocktransferline_id and stu.accepted = 'N'),\n" +
					"       qualitygrade            q\n" +
					" where stl.stocktransferheader_id = sth.stocktransferheader_id\n" +
					"   and q.qualitygrade_id = stl.qualitygrade_id\n" +
					(transitIN ? "   and sth.targetstockroom_id = ?\n" : "  and sth.sourcestockroom_id = ?\n") +
					(transitIN ? "   and sth.targetbusinessunit_id = (select stk.managedbybu_id from stockroom stk where stk.stockroom_id = ? )\n" : "  and sth.sourcebusinessunit_id = (select stk.managedbybu_id from stockroom stk where stk.stockroom_id = ? )\n") +
					"   and sth.accepted = 'N'\n" +
					"   and stl.product_link_id = ?\n" +
					"   and stl.sizedefinition_link_id = ?\n" +
					(stockDefinitionPerItem.getCustomer() != null ? "   and stl.customer_link_id = ?\n" : "   and nvl(stl.customer_link_id, -1) = -1") +
					"   and stl.customerowned = ?\n" +
					"   and (stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected) > 0\n";

			
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, stockDefinitionPerItem.getStockRoom().getID());
			stmt.setLong(index++, stockDefinitionPerItem.getStockRoom().getID());
			stmt.setLong(index++, stockDefinitionPerItem.getProduct().getID());
			stmt.setLong(index++, stockDefinitionPerItem.getSizeDefinition().getID());
			// The customer placeholder exists only when the definition has a customer, so it is
			// bound under the same condition that added it to the SQL.
			if (stockDefinitionPerItem.getCustomer() != null)
				stmt.setLong(index++, stockDefinitionPerItem.getCustomer().getID());			
			stmt.setString(index++, stockDefinitionPerItem.isCustomerOwned() ? "Y" : "N");

			rs = stmt.executeQuery();

			ArrayList line = null;
			while (rs.next()) {
				line = new ArrayList();

				index = 1;

				line.add(rs.getLong(index++));				// STH id
				line.add(rs.getString(index++));			// id
				// For uniquely coded lines, each row comes from one unique item, so shipped is
				// reported as 1 and accepted and rejected as 0. Example: a coded line shipped 5,
				// accepted 2, rejected 0 has open 3, reported as 1; a non-coded line shipped 5,
				// accepted 2, rejected 1 reports 2.
				int uniquelyCoded = rs.getInt(index++);
				line.add(uniquelyCoded != 0);				// uniquelycoded
				int qtyShipped = rs.getInt(index++);
				line.add(uniquelyCoded == 0 ? qtyShipped : 1);		// qtyshipped
				int qtyAccepted = rs.getInt(index++);
				line.add(uniquelyCoded == 0 ? qtyAccepted : 0);		// qtyaccepted
				int qtyRejected = rs.getInt(index++);
				line.add(uniquelyCoded == 0 ? qtyRejected : 0);		// qtyrejected
				int qtyOpen = (qtyShipped - qtyAccepted - qtyRejected);
				line.add((uniquelyCoded == 0 || qtyOpen == 0 ) ? qtyOpen : 1);		// qtyopened
				line.add(rs.getTimestamp(index++));			// timestamp
				line.add(AppServer.getInstance().getSysUserName(rs.getLong(index++)));			// systemuser_id
				line.add(rs.getString(index++));			// grade
				// The work order number is read as a long, so a transfer without a delivery work
				// order gives 0.
				line.add(rs.getLong(index++));				// workorder
				// The purchase order stays null when the transfer has no internal purchase order.
				long purchaseOrderNo = rs.getLong(index++);
				if (rs.wasNull())
					line.add(null);								// purchaseorder
				else
					line.add(purchaseOrderNo);
				line.add(rs.getString(index++));			// businessunit
				line.add(rs.getString(index++));			// stockroom

				al.add(line);
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			/* Close the result set, the statement */
			DbUtils.close(rs, stmt);
			
		}
		return al;
	}



	/**
	 * Looks up a definition by its key values without loading details.
	 */
	@Override
	public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID) throws ServerArchipelException {
		return getStockDefinitionPerItem(stockRoomID, productID, sizeID, customerOwned, customerID, false);
	}
	
	/**
	 * Finds the definition for a stockroom, product, size, ownership and customer combination, or
	 * returns null if none exists. A customerID above 0 is matched exactly, while 0 or less
	 * matches rows whose customer is NULL or 0, so the fifth placeholder exists only in the first
	 * case. The first row is read, the joined supplier type is set on the default supplier, and
	 * details are loaded only on request.
	 */
	@Override
	public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, boolean loadDetails) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try	{
			
			// The ID is column 1 and the definition columns follow, with SUPPLIERTYPE appended
			// after them.
			String sqlStatement = "SELECT " + getTableFields("SDI") + " , SUP.SUPPLIERTYPE "
								+ " FROM STOCKDEFINITIONPERITEM SDI"
								+" LEFT JOIN SUPPLIER SUP ON SDI.DEFAULTSUPPLIER_ID = SUP.SUPPLIER_ID"
								+" WHERE "
								+"SDI.STOCKROOM_ID = ?"
								+" AND "
								+" SDI.PRODUCT_ID = ?"
								+" AND "
								+" SDI.SIZEDEFINITION_ID = ? "
								+" AND SDI.CUSTOMEROWNED = ?";
								
							if (customerID > 0) {
								sqlStatement += " AND SDI.CUSTOMER_ID = ? ";
							} else {
								sqlStatement += " AND NVL(SDI.CUSTOMER_ID, 0) = 0 ";
							}
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);

			stmt.setString(4, customerOwned ? "Y" : "N");
			
			if (customerID > 0) {
				stmt.setLong(5, customerID);
			}

			rs = stmt.executeQuery();
			
			if (rs.next()) {
				StockDefinitionPerItem sdi = new StockDefinitionPerItem(rs.getLong(1));
				// readDataIntoObject starts at column 2 and returns the position just after the
				// definition columns, which is where SUPPLIERTYPE sits.
				int idx = readDataIntoObject(rs, sdi, 2);
				if (sdi.getDefaultSupplier() != null) {
					sdi.getDefaultSupplier().setSupplierType( rs.getInt(idx++) );
				} else {
					idx++;
				}
				
				if (loadDetails) {
					loadDetails(sdi);
				}
				
				return sdi;
			} else
				return null;

		} catch (Exception e) {
			
			
			ExceptionHandlerServer.handle(e);
			// Once the handler returns, the method returns null, the same as when no row matched.
			return null;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
	}

	/**
	 * Only the stockRoom property is mapped to a column; any other name raises
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("stockRoom")) {
			return "STOCKROOM_ID";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	
	/**
	 * Sets or clears the default supplier of one definition and stamps it with the session user
	 * and the current time. A supplierID of 0 or less writes NULL. The row count is not checked,
	 * so an unknown ID changes nothing and raises no error.
	 */
	@Override
	public void updateSupplier(long stockdefinitionperitemID, long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "update STOCKDEFINITIONPERITEM"
								+" set DEFAULTSUPPLIER_ID = ?" 
								+", SYSTEMUSER_ID = ?"
								+", TIMESTAMP = ?"
								+" where STOCKDEFINITIONPERITEM_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			if (supplierID > 0)
				stmt.setLong(1, supplierID);
			else
				stmt.setNull(1, java.sql.Types.NUMERIC);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, stockdefinitionperitemID);
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
		}finally {
			// Closing is wrapped in its own try, so a failure there also goes to the handler.
			try {
				DbUtils.close(stmt);
			} catch (Exception e2) {
				ExceptionHandlerServer.handle(e2);
			}
		}		
	}
	
	
	/**
	 * Before insert, a definition without a default supplier gets one from putDefaultSupplier; an
	 * existing one is kept.
	 */
	@Override
	protected void actionsBeforeCreatePO(StockDefinitionPerItem obj)
   			throws ServerArchipelException {
		
		StockDefinitionPerItem stockdefinitionperitem = obj;
		if (stockdefinitionperitem.getDefaultSupplier() == null) {
			putDefaultSupplier(stockdefinitionperitem);
		}
			
	}
	
	
	/**
	 * Takes the default supplier from another definition with the same stockroom, product,
	 * ownership and customer (-1 when there is no customer, which matches rows without one). It
	 * falls back to the product's supplier info when none is found or the ID is 0 or less.
	 * Example: a matching row with a NULL default supplier gives Supplier(0), so the product's
	 * supplier is used. Whatever getSupplierInfo returns is set as is.
	 */
	@Override
	public void putDefaultSupplier(StockDefinitionPerItem stockdefinitionperitem) throws ServerArchipelException {
		Supplier supplier = getDefaultSupplier(stockdefinitionperitem.getStockRoom().getID(), stockdefinitionperitem.getProduct().getID(), stockdefinitionperitem.isCustomerOwned(),stockdefinitionperitem.getCustomer() == null ? -1 : stockdefinitionperitem.getCustomer().getID());
		if (supplier == null || supplier.getID() <= 0) {
			supplier = pdProduct.getSupplierInfo(stockdefinitionperitem.getProduct().getID());
		}
		stockdefinitionperitem.setDefaultSupplier(supplier);		
	}
	
	/**
	 * Returns a Supplier holding only the default supplier ID of the first row returned, or null
	 * when nothing matches or the query fails. Size is not part of the filter, so a definition for
	 * any size of the product can supply the ID. A NULL default supplier comes back as
	 * Supplier(0), because getLong returns 0.
	 */
	@Override
	public Supplier getDefaultSupplier(long stockRoomID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try	{
			
			String sqlStatement = "select a.defaultsupplier_id "
								+" from stockdefinitionperitem a "  
								+"where a.stockroom_id = ? "
								+"and a.product_id = ? "
								+"and a.customerowned = ? ";
								
							// A customerID above 0 adds a fourth placeholder; otherwise rows whose
							// customer is NULL or 0 match and only three values are bound.
							if (customerID > 0) { 
								sqlStatement += " and a.customer_id = ? ";
							} else {
								sqlStatement += " and nvl(a.customer_id, 0) = 0 ";
							}
								
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, productID);
			stmt.setString(3, customerOwned ? "Y" : "N");
			if (customerID > 0) {
				stmt.setLong(4, customerID);
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				return new Supplier(rs.getLong(1));
			} else
				return null;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Tells whether the definition's product is an emblem; an unknown ID or a failed query gives
	 * false.
	 */
	public boolean isStockDefinitionPerItemEmblem(long stockDefinitionPerItemID)throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;	
		
		try	{
			
			String sqlStatement = "select b.typeofmerchandise"
								+" from stockdefinitionperitem a"
								+", product b"
								+" where a.stockdefinitionperitem_id = ?"
								+" and a.product_id = b.product_id ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, stockDefinitionPerItemID);
			
			rs = stmt.executeQuery();		
			
			if (rs.next()) {
				// merchandise type 4 marks emblem products
				return rs.getInt(1) == 4;
			} else {
				return false;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			return false;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
	}
	
	
	/**
	 * Finds the new-item minimum quantity of the definition a work order line draws on: the work
	 * order's processing stockroom, the line's product and size, and the order's ownership. For
	 * customer-owned stock, the customer must also match.
	 */
	@Override
	public long getMinQuantityForWorkOrderLine(long wolID) throws ServerArchipelException{
		
		long minQty=0;
		
		String sqlString = "    SELECT SDI.minqtynew FROM     STOCKDEFINITIONPERITEM SDI ,WORKORDERLINE WOL, WORKORDER WO"
				+"    WHERE     WOL.WORKORDER_ID=WO.WORKORDER_ID AND"
				+"    SDI.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID"
				+"    AND SDI.PRODUCT_ID=WOL.PRODUCT_LINK_ID"
				+"    AND SDI.SIZEDEFINITION_ID=WOL.SIZEDEFINITION_LINK_ID"
				+"    AND SDI.CUSTOMEROWNED=WO.CUSTOMEROWNED"
				+"    AND (  SDI.CUSTOMEROWNED='N' OR (SDI.CUSTOMEROWNED='Y' AND SDI.CUSTOMER_ID = WO.CUSTOMER_LINK_ID)  ) ";
		
		SelectionCriteria sc = new SelectionCriteria();
		// The line is selected through a condition on WOL.WORKORDERLINE_ID rather than through a
		// placeholder written into the SQL text.
		sc.addCondition("WOL.WORKORDERLINE_ID", 1, wolID, 9);
		
		minQty = ABSUtil.toInt(this.selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 0);
		
		//Should never return null, if there is no SDI => result will be 0.
		
		return minQty;
		
	}



	/**
	 * Looks for an internal supplier that can deliver from another stockroom. The supplier must be
	 * registered for this stockroom and be of type 1, and its supplying stockroom must be flagged
	 * internal, differ from this stockroom and hold its own definition for the same product, size,
	 * ownership and customer. Only purchaseType 1 is served; any other value returns null at once.
	 * The first match is fully loaded with genericLoadInfo, while no match or an error gives null.
	 */
	@Override
	public Supplier getAlternativeSupplier(long stockRoomID, long productID,
			long sizeID, boolean customerOwned, long customerID, int purchaseType, long sdiID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try	{
			
			if (purchaseType != 1) {
				return null;
			}
			
			String sqlStatement = "select su.supplier_id"
								+" from stockdefinitionperitem sdi"
								+", stockroom sr" 
								+", supplier su" 
								+", stockroomsupplier srsu" 
								+" where srsu.stockroom_id = ?"
								+" and srsu.supplier_id = su.supplier_id"
								+" and su.suppliertype = 1"
								+" and su.supplyingstockroom_id = sr.stockroom_id"
								+" and sr.internalsupplier = 'Y'"								
								+" and sdi.stockroom_id = sr.stockroom_id"
								+" and sdi.stockroom_id != ?"
								+" and sdi.product_id = ?"
								+" and sdi.sizedefinition_id = ?"
								
							+	" and sdi.customerowned = ? ";
								
							// Customer matching follows the same rule as
							// getStockDefinitionPerItem: an exact match above 0, otherwise rows
							// without a customer.
							if (customerID > 0) { 
								sqlStatement += " and sdi.customer_id = ? ";
							} else {
								sqlStatement += " and nvl(sdi.customer_id, 0) = 0 ";
							}						
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, stockRoomID);
			stmt.setLong(3, productID);
			stmt.setLong(4, sizeID);
			stmt.setString(5, customerOwned ? "Y" : "N"); 
			if (customerID > 0) {
				stmt.setLong(6, customerID);
			}
			
			rs = stmt.executeQuery();

			if (rs.next()) {
				Supplier s = new Supplier(rs.getLong(1)); 
				genericLoadInfo(s);
				return s;
			} else
				return null;

		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			return null;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}		
	}



	/**
	 * Lists internal supply sources for a definition, each as [available qty, grade ID, supplier
	 * ID, delivery days, grade reservation ID]. Sources are grade reservations of first-ranked
	 * definitions for the same product, size, customer and ownership in other stockrooms that act
	 * as internal suppliers for this one, limited to grades whose priority is at most that of the
	 * requested grade. Rows are ordered by priority descending, then by available quantity
	 * descending, and rows with nothing available are skipped.
	 */
	@Override
	public ArrayList getSuppliersQtyPerSDI(long stockDefinitionPerItemID,
			long requestedQualityId, long requestedQty) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList ret = new ArrayList();
		long availableQty=0;
		
		try {
			
			// The available quantity is stock in locations whose type counts for purchase
			// requisition calculation, minus unique and non-unique reserved quantities, minus
			// quantities already allocated to purchase requests. Example: 12 in stock, 3 and 2
			// reserved and 4 allocated leaves 3. Delivery days fall back to 1 when the supplier
			// has no default delivery day.
			String sqlStatement = "select qg.priority, " +
					"       qg.qualitygrade_id, " +
					"       su.supplyingstockroom_id, " +
					"       su.supplier_id, " +
					"NVL((select SDD.DELIVERYDAYS from SUPPLIERDELDAY SDD WHERE SDD.SUPPLIERDELDAY_ID =  SU.DEFAULTSUPPLIERDELDAY_ID), 1) DEFAULTDELIVERYDAYS,\n"+
					"       srg.stockreservationpergrade_id, " +
					"       (select nvl(sum(sq.qtyunique + sq.qtynonunique), 0) " +
					"               from stockquantity sq, stockroomlocation sl, locationtype lt " +
					"               where sq.stockreservationpergrade_id = srg.stockreservationpergrade_id " +
					"                     and sl.stockroomlocation_id = sq.stockroomlocation_id " +
					"                     and lt.locationtype_id = sl.locationtype_id " +
					"                     and lt.useforpurchreqcalculation = 1) " +
					"        - (srg.qtyuniquereserved + srg.qtynonuniquereserved) " +
					"        - (select nvl(sum(nvl(pra.qtyallocated, 0)), 0) " +
					"                  from purchaserequestallocation pra " +
					"                  where pra.stockreservationpergrade_id = srg.stockreservationpergrade_id) qtyAvailable " +
					"  from stockreservationpergrade srg, " +
					"       qualitygrade qg, " +
					"       stockdefinitionperitem sdi1, " +
					"       stockdefinitionperitem sdi2, " +
					"       stockroom              sr, " +
					"       supplier               su, " +
					"       stockroomsupplier      ssl " +
					" where sdi2.stockdefinitionperitem_id = ? " +
					"   and ssl.stockroom_id = sdi2.stockroom_id " +
					"   and ssl.supplier_id = su.supplier_id " +
					"   and su.suppliertype = 1 " +
					"   and su.supplyingstockroom_id = sr.stockroom_id " +
					"   and sr.internalsupplier = 'Y' " +
					"   and sdi1.product_id = sdi2.product_id " +
					"   and sdi1.sizedefinition_id = sdi2.sizedefinition_id " +
					"   and nvl(sdi1.customer_id, 0) = nvl(sdi2.customer_id, 0) " +
					"   and sdi1.customerowned = sdi2.customerowned " +
					"   and sdi1.stockroom_id = sr.stockroom_id " +
					"   and sr.stockroom_id != sdi2.stockroom_id " +
					"   and sdi1.productconsumptionranking = 1 " +
					"   and srg.stockdefinitionperitem_id = sdi1.stockdefinitionperitem_id " +
					"   and srg.qualitygrade_id = qg.qualitygrade_id " +
					"   and qg.priority <= (select qg2.priority from qualitygrade qg2 where qg2.qualitygrade_id = ?) " +
					"   order by priority desc, qtyAvailable desc";							

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, stockDefinitionPerItemID);
			stmt.setLong(2, requestedQualityId);
			
			rs = stmt.executeQuery();
			
			while(rs.next()){
				if (rs.getLong(7) > 0) {
					ArrayList elem = new ArrayList();
					elem.add(rs.getLong(7));//available qty
					elem.add(rs.getLong(2));//qualitygradeId
					elem.add(rs.getLong(4));//supplier
					elem.add(rs.getInt(5));//deldays
					elem.add(rs.getLong(6));//srgid
					availableQty += rs.getLong(7);
					ret.add(elem);
				}
			}
					
			// With INTERNALPREQGENERATION set to 1, a request larger than the summed available
			// quantity returns null instead of a partial list. Example: a request of 10 against
			// sources of 3 and 4, which sum to 7, gives null.
			int internalPRgen = AppServer.getIntSettingValue("INTERNALPREQGENERATION");
			if (internalPRgen == 1 && requestedQty > availableQty)
				return null;
					
		} catch (Exception e) {
			
			// After an error, the list built so far is returned.
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}
	
	/**
	 * After insert, the supply chain rules are stored under the new definition ID, so they are
	 * saved only once the row exists.
	 */
	@Override
	protected void actionsAfterCreatePO(StockDefinitionPerItem obj, boolean withExtraInfoSet)
  	throws ServerArchipelException {
		
		StockDefinitionPerItem sdi = obj;

		ArrayList<SupplyChainRules> supplyChainRules = sdi.getAllSupplyChainRules();
		
		this.genericStoreAll(sdi.getID(), supplyChainRules);
		
	}
	
	/**
	 * After update, the rules are stored with -1 passed in place of the definition ID.
	 */
	@Override
	protected void actionsAfterStorePO(StockDefinitionPerItem obj) throws ServerArchipelException {
		
		StockDefinitionPerItem sdi = obj;
		
		ArrayList<SupplyChainRules> supplyChainRules = sdi.getAllSupplyChainRules();
		
		genericStoreAll(-1, supplyChainRules);

	}

	/**
	 * Builds a partial definition for the grade reservation's parent, holding only ID, customer,
	 * ownership, product and size; stockroom and quantities stay unset.
	 */
	@Override
	public StockDefinitionPerItem getStockDefintionPerItemPerSRG(
			long stockReservationPerGradeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockDefinitionPerItem stockdefinitionperitem = null;
		
		try {
			
			String sqlStatement = "SELECT SDI.STOCKDEFINITIONPERITEM_ID, SDI.CUSTOMER_ID, SDI.CUSTOMEROWNED, SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID " +
					"FROM STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG " +
					"WHERE SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID  " +
					"AND SRG.STOCKRESERVATIONPERGRADE_ID = ?";							

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, stockReservationPerGradeID);
			
			rs = stmt.executeQuery();
			rs.next();
			
			int index = 1;
			
			long id = rs.getLong(index++);
			stockdefinitionperitem = new StockDefinitionPerItem(id);
			
			long customerID = rs.getLong(index++);
			// A NULL customer stays null, as in readDataIntoObject.
			if (rs.wasNull()) {
				stockdefinitionperitem.setCustomer(null);
			}
			else
				stockdefinitionperitem.setCustomer(
							new Customer(customerID)
						);
			
			stockdefinitionperitem.setCustomerOwned("Y".equals(rs.getString(index++)));
			stockdefinitionperitem.setProduct(new Product(rs.getLong(index++)));
			stockdefinitionperitem.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
					
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stockdefinitionperitem;
	}



	/**
	 * Returns the parent definition ID of a grade reservation, or -1 when the reservation does not
	 * exist or the query fails.
	 */
	@Override
	public long getStockDefintionPerItemID(long stockReservationPerGradeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sqlStatement = "SELECT SRG.STOCKDEFINITIONPERITEM_ID FROM STOCKRESERVATIONPERGRADE SRG WHERE SRG.STOCKRESERVATIONPERGRADE_ID = ?";							

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, stockReservationPerGradeID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next())
				return -1;
			
			return rs.getLong(1);
					
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			return -1;
			
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Creates and inserts a plain stock definition for the requisition's stockroom, product and
	 * size. It is not customer owned, has no customer and no default supplier, and has minimum 0
	 * and maximum 99999 for both new and used items. The linked objects are new copies holding
	 * only an ID, so nothing else from the requisition carries over. The generated ID is set on
	 * the returned object; if creation fails, the handler is called and the object is returned as
	 * built.
	 */
	@Override
	public StockDefinitionPerItem createSDIForPurchaseRequisition(PurchaseRequisition pr) throws ServerArchipelException {
		
		StockDefinitionPerItem sdi = null;
		
		try {
			sdi = new StockDefinitionPerItem();
			sdi.setStockRoom(new StockRoom(pr.getStockRoom().getID()));
			sdi.setProduct(new Product(pr.getProduct().getID()));
			sdi.setSizeDefinition(new SizeDefinition(pr.getSizeDefinition().getID()));
			sdi.setCustomer(null);
			sdi.setCustomerOwned(false);
			sdi.setMinQtyNew(0);
			sdi.setMaxQtyNew(99999);
			sdi.setMinQtyUsed(0);
			sdi.setMaxQtyUsed(99999);
			sdi.setDefaultSupplier(null);
			
			sdi.setID(this.create(sdi));
		
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		return sdi;
	}
	
	/**
	 * Changes only the new-item minimum quantity and the change stamp of one definition; an
	 * unknown ID updates no row and raises no error.
	 */
	@Override
	public void updateMinQtyNew(long stockDefinitionPerItemID, long minimumStockQuantityNew) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
		
			String sqlStatement = " update STOCKDEFINITIONPERITEM "
								+"\n    set MINQTYNEW = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
								+"\n  where STOCKDEFINITIONPERITEM_ID = ? ";		
		
			stmt = con.prepareStatement(sqlStatement);
		
			int index = 1;
			stmt.setLong(index++, minimumStockQuantityNew);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			
			stmt.setLong(index++, stockDefinitionPerItemID);
		
			stmt.executeUpdate();
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			return;
			
		} finally {
			
			DbUtils.close(stmt);
			
		}
		
	}
	
}
