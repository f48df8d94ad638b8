/*
 * Persists straight-even-return records in the STRAIGHTEVENRETURN table and answers the delivery
 * layer's questions about them. The constructor fills the insert, update, load, delete and
 * row-lock SQL of the PersistenceDelegate base class, and loadInfo and createOrStore read and bind
 * columns in exactly the order those strings list them. Other methods attach records to route
 * stops, packing notes and business units, or detach them, through bulk UPDATE statements on the
 * connection from Transaction.getConnection(). getAllDeliveriesAndPickUps reads
 * straight-even-return rows and packing note lines for one route control and merges them through
 * mixArrayLists. mixArrayListsSC then folds in soil count lines, and updateAllDeliveriesAndPickUps
 * writes the edited quantities back. Most query and update methods pass exceptions to
 * ExceptionHandlerServer.handle and, if that returns, fall back to a default result.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.LinkedStrEvenReturn;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean and the final persistence delegate for StraightEvenReturn objects.
 * Several methods reuse helpers from this class: getStopMinInfo feeds getCollection, mixArrayLists
 * feeds getAllDeliveriesAndPickUps, and getUnique backs the insert fallback in
 * updateAllDeliveriesAndPickUps.
 */
@Repository
public final class PDStraightEvenReturn extends PersistenceDelegate<StraightEvenReturn> implements IPDStraightEvenReturn {

     /**
      * Supplies the id of the size star definition. getAllDeliveriesAndPickUps binds that id
      * wherever a product-list-per-customer row defined for any size may stand in for a concrete
      * size.
      */
     private IPDSizeDefinition pdSizeDefinition;
     /**
      * Used only to find a delivery scheme to display when a delivery or pick-up row has no
      * delivery scheme of its own.
      */
     private IPDSoilCountLine pdSoilCountLine;
     /**
      * Base text of the natural-key lookup in getUnique. The packing note line condition is
      * appended per call, because the column can be NULL and "= ?" never matches NULL.
      */
     private final String SQL_UNIQUE_WITHOUT_PNL;
     
     /**
      * Fills the inherited SQL strings once per instance. The placeholder order in CREATE and
      * STORE is the contract that createOrStore follows when it binds values.
      */
     public PDStraightEvenReturn() {

// Seventeen placeholders. Position 1 is the new id from getTableNextID, positions 2 to 16 are the
// data columns and INYEARLYSTOP is last.
CREATE = "insert into STRAIGHTEVENRETURN "
+	"(straightevenreturn_id, processbusinessunit_id, distributionpoint_id, product_id, "
+	 "sizedefinition_id, finishingmethod_id "
+	 "\t, deliveryscheme_id, pickupdate, qtyexpected, endcontract, qtyreturned, status_id "
+	 "\t, stop_id, packingnoteline_id, systemuser_id, timestamp, INYEARLYSTOP) "
+ 	"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

// Binds the same sixteen data columns as CREATE, in the same order, and adds the id as the
// seventeenth placeholder. This lets createOrStore share one binding sequence and only move the
// id.
STORE = "update STRAIGHTEVENRETURN set "
+	 "processbusinessunit_id = ?, distributionpoint_id = ?, product_id = ?, sizedefinition_id = ?,  "
+	 "\tfinishingmethod_id = ?, deliveryscheme_id = ?, pickupdate = ?, qtyexpected = ?, endcontract = ?, qtyreturned = ?,  "
+	 "\tstatus_id = ?, stop_id = ?, packingnoteline_id = ?, systemuser_id = ?, timestamp = ?, INYEARLYSTOP = ?   where straightevenreturn_id = ?";

// The select list order must match loadInfo, which skips column 1 and reads columns 2 to 17 in
// sequence, with INYEARLYSTOP last.
LOAD = "select straightevenreturn_id, processbusinessunit_id, distributionpoint_id, product_id, "
+	 "sizedefinition_id, finishingmethod_id "
+	 "\t, deliveryscheme_id, pickupdate, qtyexpected, endcontract, qtyreturned, status_id "
+	 "\t, stop_id, packingnoteline_id, systemuser_id, timestamp, INYEARLYSTOP from STRAIGHTEVENRETURN where straightevenreturn_id = ? ";

REMOVE = "delete from STRAIGHTEVENRETURN where straightevenreturn_id = ?";

// Row-locking query that returns the system user and timestamp of one record by id. It is built by
// getLockAndGetUpdateInfo at the end of the class.
LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

// Seven placeholders, bound in getUnique as business unit, distribution point, product, size,
// finishing method, delivery scheme and pick-up date.
SQL_UNIQUE_WITHOUT_PNL = "SELECT STRAIGHTEVENRETURN_ID "
+                         "FROM STRAIGHTEVENRETURN "
+                         "WHERE PROCESSBUSINESSUNIT_ID = ? and DISTRIBUTIONPOINT_ID = ? "
+                         " and PRODUCT_ID = ? "
+                         " and SIZEDEFINITION_ID = ? "
+                         " and FINISHINGMETHOD_ID = ? "
+                         "and DELIVERYSCHEME_ID = ? "
+                         " and PICKUPDATE = ? ";
	}



	/**
	 * Returns the id of an existing row with the same business unit, distribution point, product,
	 * size, finishing method, delivery scheme, pick-up date and packing note line, or -1 when
	 * there is none. updateAllDeliveriesAndPickUps calls it after an insert hits a unique
	 * constraint. The six reference getters are dereferenced directly, so they must be non-null.
	 */
	@Override
	public long getUnique(StraightEvenReturn po) throws ServerArchipelException {


StraightEvenReturn straightevenreturn = (StraightEvenReturn)po;

Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try {


		// Picks the packing note line condition at run time. With a line the statement has eight
		// placeholders. Without one it has seven and tests IS NULL instead.
		stmt = con.prepareStatement(SQL_UNIQUE_WITHOUT_PNL 
		    + ((straightevenreturn.getPackingNoteLine() != null) ? 
		      (" and PACKINGNOTELINE_ID = ? ") : 
		      (" and PACKINGNOTELINE_ID is null ")));			    
		stmt.setLong(1, straightevenreturn.getProcessBusinessUnit().getID());
stmt.setLong(2, straightevenreturn.getDistributionPoint().getID());
stmt.setLong(3, straightevenreturn.getProduct().getID());
stmt.setLong(4, straightevenreturn.getSizeDefinition().getID());
stmt.setLong(5, straightevenreturn.getFinishingMethod().getID());
stmt.setLong(6, straightevenreturn.getDeliveryScheme().getID());
stmt.setDate(7, straightevenreturn.getPickUpDate());

		// Binds the eighth value only in the "= ?" variant, so the number of bound values always
		// matches the chosen text.
		if (straightevenreturn.getPackingNoteLine() != null)
		  stmt.setLong(8, straightevenreturn.getPackingNoteLine().getID());

		rs = stmt.executeQuery();
		// -1 is the "not found" answer that callers test for.
		if (!rs.next()) {
		  return -1;
		}

		// With no ORDER BY, if several rows share the key the first one the database returns is
		// used.
		return rs.getLong(1);
	} catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    
	    // After a handled error the caller gets the same -1 as for a missing row.
	    return -1;

	} finally {
	    DbUtils.close(rs, stmt);
	}
}



/**
 * Builds a partly filled Stop with its number, its route control (id and driving date) and that
 * route control's route (id, number and description), all from one three-table join. Returns null
 * when no stop has the given id.
 */
@Override
public Stop getStopMinInfo(long stopID) throws ServerArchipelException {
  Connection con = Transaction.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  Stop stop = null;
  try {
        String sqlStatement = "SELECT S.STOPNUMBER, RC.ROUTECONTROL_ID, RC.DRIVINGDATE, R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION \n"
                              +"FROM STOP S, ROUTECONTROL RC, ROUTE R \n"
                              +"WHERE S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID \n"
                              +"      AND RC.ROUTE_ID = R.ROUTE_ID \n"
                              +"      AND S.STOP_ID = ? ";
        stmt = con.prepareStatement(sqlStatement);

        stmt.setLong(1, stopID);

        rs = stmt.executeQuery();

        if (rs.next()) {
          stop = new Stop(stopID);
          // idx walks the six selected columns in their select-list order. Reordering the SQL
          // means reordering these reads.
          int idx = 1;
          stop.setStopNumber(rs.getInt(idx++));
          stop.setRouteControl(new RouteControl(rs.getLong(idx++)));
          stop.getRouteControl().setDrivingDate(rs.getDate(idx++));
          stop.getRouteControl().setRoute(new Route(rs.getLong(idx++)));
          stop.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
          stop.getRouteControl().getRoute().setDescription(rs.getString(idx++));
        }

        // stop is still null here when the query returned no row.
        return stop;
  } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
          return stop;
  } finally {
      DbUtils.close(rs, stmt);
  }
}

/**
 * Lists records matching the selection criteria. Each row is joined with status, product, size,
 * finishing method and delivery scheme for codes and for descriptions in the session language. A
 * row with a stop triggers one extra getStopMinInfo query, so N rows can cost N+1 queries. The
 * method returns null if the SQLException arises before the list is created.
 */
@Override
public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    
    // Read outside the try. The id is inlined into the description sub-selects as text, not bound.
    long languageID = getSession().getCurrentLanguage().getID();

    try {
	// Twenty-three columns: the sixteen table columns without INYEARLYSTOP, then product code and
	// description, size code, finishing code, status code and description, and delivery scheme
	// code. The inner joins drop rows whose status, product, size, finishing method or delivery
	// scheme reference is NULL.
	String sqlStatement = "SELECT A.STRAIGHTEVENRETURN_ID"
+ ",A.PROCESSBUSINESSUNIT_ID"
+ ",A.DISTRIBUTIONPOINT_ID"
+ ",A.PRODUCT_ID"
+ ",A.SIZEDEFINITION_ID"
+ ",A.FINISHINGMETHOD_ID"
+ ",A.DELIVERYSCHEME_ID"
+ ",A.PICKUPDATE"
+ ",A.QTYEXPECTED"
+ ",A.ENDCONTRACT"
+ ",A.QTYRETURNED"
+ ",A.STATUS_ID"
+ ",A.STOP_ID"
+ ",A.PACKINGNOTELINE_ID"
+ ",A.SYSTEMUSER_ID"
+ ",A.TIMESTAMP"
+ ",  PRODUCT.CODE,"
+ getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID","PRODUCT","" + languageID)
+ ", SIZEDEFINITION.CODE"
+ ", FINISHINGMETHOD.CODE"
+ ", STATUS.CODE,"
+ getCFsDescriptionSubSelect("STATUS.STATUS_ID","STATUS","" + languageID)
+ ", DELIVERYSCHEME.CODE FROM STRAIGHTEVENRETURN A, STATUS, PRODUCT, SIZEDEFINITION, FINISHINGMETHOD, DELIVERYSCHEME WHERE A.STATUS_ID = STATUS.STATUS_ID AND A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID AND A.DELIVERYSCHEME_ID = DELIVERYSCHEME.DELIVERYSCHEME_ID ";


// A null result means no extra condition and no values to bind. Otherwise the fragment is ANDed
// onto the fixed join conditions.
String sqlWhere = getSQLWhere(sc);

	if (sqlWhere != null) 
		sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

	stmt = con.prepareStatement(sqlStatement);

	// Binding only happens when a fragment with placeholders was appended.
	if (sqlWhere != null) 
	    doBindVariables(stmt, sc);

	rs = stmt.executeQuery();

	// getFetchSize is a driver hint, not the row count. It only sets the list's initial capacity.
	al = new ArrayList(rs.getFetchSize());

	while (rs.next()) {

		    long id = rs.getLong(1);

			// index starts at the id column and is advanced once, so the first foreign key is read
			// from column 2.
			int index = 1;
			long fkID;
		    StraightEvenReturn straightevenreturn = new StraightEvenReturn(id);
					index++;
					// getLong returns 0 for SQL NULL. wasNull tells a real id from NULL and maps
					// NULL to a null reference. The same pattern repeats for each foreign key
					// below.
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setProcessBusinessUnit(null);
					else
					  straightevenreturn.setProcessBusinessUnit(new BusinessUnit(fkID));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setDistributionPoint(null);
					else
					  straightevenreturn.setDistributionPoint(new DistributionPoint(fkID));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setProduct(null);
					else
					  straightevenreturn.setProduct(new Product(fkID));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setSizeDefinition(null);
					else
					  straightevenreturn.setSizeDefinition(new SizeDefinition(fkID));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setFinishingMethod(null);
					else
					  straightevenreturn.setFinishingMethod(new FinishingMethod(fkID));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setDeliveryScheme(null);
					else
					  straightevenreturn.setDeliveryScheme(new DeliveryScheme(fkID));
					straightevenreturn.setPickUpDate(rs.getDate(index++));
					straightevenreturn.setQtyExpected(rs.getInt(index++));
					// ENDCONTRACT is stored as 'Y' or 'N'. Any other value, including NULL, reads
					// as false.
					straightevenreturn.setEndContract("Y".equals(rs.getString(index++)));
					straightevenreturn.setQtyReturned(rs.getInt(index++));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setStatus(null);
					else
					  straightevenreturn.setStatus(new Status(fkID));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setStop(null);
					else
					  straightevenreturn.setStop(new Stop(fkID));
					fkID = rs.getLong(index++);
					
					if (rs.wasNull())
					  straightevenreturn.setPackingNoteLine(null);
					else
					  straightevenreturn.setPackingNoteLine(new PackingNoteLine(fkID));
					// Columns 15 and 16. Columns 17 to 23 that follow are the joined codes and
					// descriptions.
					straightevenreturn.setSystemUserID(rs.getLong(index++));
					straightevenreturn.setTimestamp(rs.getTimestamp(index++));
					// The inner join on PRODUCT guarantees the product reference set above exists
					// for this row.
					straightevenreturn.getProduct().setCode(rs.getString(index++));

					// The single description in the session language replaces any descriptions the
					// product object held. It is tagged with flag 'U'.
					DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
					ArrayList descr = new ArrayList();
					descr.add(dob);
					straightevenreturn.getProduct().setAllDescriptions(descr);

					straightevenreturn.getSizeDefinition().setCode(rs.getString(index++));
					straightevenreturn.getFinishingMethod().setCode(rs.getString(index++));
					// Status code is column 21. The status description read next is column 22.
					straightevenreturn.getStatus().setCode(rs.getString(index++));

					dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
					descr = new ArrayList();
					descr.add(dob);
					straightevenreturn.getStatus().setAllDescriptions(descr);

					// Column 23, the last one selected.
					straightevenreturn.getDeliveryScheme().setCode(rs.getString(index++));

                // Load the minimal stop information
                if (straightevenreturn.getStop() != null)
                  straightevenreturn.setStop(getStopMinInfo(straightevenreturn.getStop().getID()));

	 	 	// The record is added after its stop has been swapped for the fuller Stop from
	 	 	// getStopMinInfo. That Stop is null when the stop id no longer exists.
	 	 	al.add(straightevenreturn);
	}

   } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);

    } finally {

	    DbUtils.close(rs, stmt);
    }

    return al;

}

/**
 * Runs the LOAD statement passed in by the base class with the record id as its only parameter and
 * fills po in place. A missing row raises an SQLException carrying NO_DATA_FOUND. Unlike most
 * methods here, this one lets exceptions reach the caller.
 */
@Override
public void loadInfo(PreparedStatement stmt, StraightEvenReturn po) throws Exception {
    ResultSet rs = null;
    
    try {

			long fkID;
			int index = 1;
		    StraightEvenReturn straightevenreturn = (StraightEvenReturn)po;
	    // The id is the only placeholder in LOAD, so index is simply reset to 2 below for reading.
	    stmt.setLong(index++, straightevenreturn.getID());
	    rs = stmt.executeQuery();
	    if (!rs.next()) 
		throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);


				// Column 1 is the id the caller already set, so reading starts at column 2.
				index = 2;
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setProcessBusinessUnit(null);
				else
				  straightevenreturn.setProcessBusinessUnit(new BusinessUnit(fkID));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setDistributionPoint(null);
				else
				  straightevenreturn.setDistributionPoint(new DistributionPoint(fkID));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setProduct(null);
				else
				  straightevenreturn.setProduct(new Product(fkID));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setSizeDefinition(null);
				else
				  straightevenreturn.setSizeDefinition(new SizeDefinition(fkID));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setFinishingMethod(null);
				else
				  straightevenreturn.setFinishingMethod(new FinishingMethod(fkID));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setDeliveryScheme(null);
				else
				  straightevenreturn.setDeliveryScheme(new DeliveryScheme(fkID));
				straightevenreturn.setPickUpDate(rs.getDate(index++));
				straightevenreturn.setQtyExpected(rs.getInt(index++));
				// Same 'Y'/'N' convention as in getCollection: anything but "Y" is false.
				straightevenreturn.setEndContract("Y".equals(rs.getString(index++)));
				straightevenreturn.setQtyReturned(rs.getInt(index++));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setStatus(null);
				else
				  straightevenreturn.setStatus(new Status(fkID));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setStop(null);
				else
				  straightevenreturn.setStop(new Stop(fkID));
				fkID = rs.getLong(index++);

				if (rs.wasNull())
				  straightevenreturn.setPackingNoteLine(null);
				else
				  straightevenreturn.setPackingNoteLine(new PackingNoteLine(fkID));
				straightevenreturn.setSystemUserID(rs.getLong(index++));
				straightevenreturn.setTimestamp(rs.getTimestamp(index++));
                // Column 17. equals is called on the fetched value, so the column must hold a
                // value: a NULL gives a null String here.
                straightevenreturn.setInYearlyStop(rs.getString(index++).equals("Y"));
	} finally {
        // Only the result set is closed. The statement belongs to the caller.
        DbUtils.close(rs);
	}
}

/**
 * Completes a record after loadInfo by loading the full status, product, size and finishing method
 * objects through genericLoadInfo. Delivery scheme, distribution point, stop and packing note line
 * stay as id-only references.
 */
@Override
public void loadDetails(StraightEvenReturn po) throws ServerArchipelException {

StraightEvenReturn straightevenreturn = (StraightEvenReturn)po;

// Fill the extra descriptions
		  genericLoadInfo(straightevenreturn.getStatus());
		  genericLoadInfo(straightevenreturn.getProduct());
		  genericLoadInfo(straightevenreturn.getSizeDefinition());
		  genericLoadInfo(straightevenreturn.getFinishingMethod());

}

/**
 * Shared binder for CREATE and STORE. On create, a new id from getTableNextID goes to placeholder
 * 1 and onto po before the insert runs. On store, the id is bound last. Returns the new id on
 * create and 0 on store. The timestamp is always the server's current time, not the object's.
 */
public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {


    long id = 0;
    int index = 1;

    StraightEvenReturn straightevenreturn = (StraightEvenReturn)po;


	if (createOperation) {
			
	    // The id is set on po before the insert executes, so po keeps it even if executeUpdate
	    // then fails.
	    id = getTableNextID(Transaction.getConnection(), "STRAIGHTEVENRETURN");
	    stmt.setLong(index++, id);

	    po.setID(id);
	}

	
	// Each nullable foreign key is bound as NUMERIC NULL or as the referenced id. The index++ that
	// starts the next line moves past the position just bound.
	if (straightevenreturn.getProcessBusinessUnit() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getProcessBusinessUnit().getID());
index++;if (straightevenreturn.getDistributionPoint() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getDistributionPoint().getID());
index++;if (straightevenreturn.getProduct() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getProduct().getID());
index++;if (straightevenreturn.getSizeDefinition() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getSizeDefinition().getID());
index++;if (straightevenreturn.getFinishingMethod() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getFinishingMethod().getID());
index++;if (straightevenreturn.getDeliveryScheme() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getDeliveryScheme().getID());
// Pick-up date lands on placeholder 8 on create (id plus six keys come first) and on placeholder 7
// on store.
index++;	stmt.setDate(index++, straightevenreturn.getPickUpDate());
stmt.setInt(index++, straightevenreturn.getQtyExpected());
// Written as 'Y' or 'N', the form that the readers in loadInfo and getCollection expect.
stmt.setString(index++, straightevenreturn.isEndContract() ? "Y" : "N");
stmt.setInt(index++, straightevenreturn.getQtyReturned());
if (straightevenreturn.getStatus() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getStatus().getID());
index++;if (straightevenreturn.getStop() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getStop().getID());
index++;if (straightevenreturn.getPackingNoteLine() == null)
	stmt.setNull(index, java.sql.Types.NUMERIC);
	else
	stmt.setLong(index, straightevenreturn.getPackingNoteLine().getID());
index++;	stmt.setLong(index++, sysUserID);
	// The object's own timestamp is not updated here, only the database column.
	stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	stmt.setString(index++, straightevenreturn.isInYearlyStop() ? "Y" : "N");
// On store the id fills the seventeenth placeholder, the WHERE clause of STORE.
if (!createOperation) 
stmt.setLong(index++, po.getID());	    



	int rows = stmt.executeUpdate();

	// An update that touches no row means the record no longer exists, reported as NO_DATA_FOUND.
	// Inserts are not checked this way.
	if ((!createOperation) && (rows == 0)) {
	    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	return id;

}

@Override
public long create(PreparedStatement stmt, StraightEvenReturn po, long sysUserID) throws Exception {
	return createOrStore(stmt, po, sysUserID, true);
}

@Override
public void store(PreparedStatement stmt, StraightEvenReturn po, long sysUserID) throws Exception {
	createOrStore(stmt, po, sysUserID, false);
}

/**
 * Attaches outstanding records (status code '10') of one customer to stopID in two bulk updates.
 * The first takes records with pick-up date on or before date, no stop, a business unit in plant
 * rcPlantID and, if given, one delivery point. The second takes records whose pick-up date equals
 * the original driving date of a rescheduled stop moved onto this stop.
 */
@Override
public void updateRecordsForStop(long customerID, java.sql.Date date, long stopID, DeliveryPoint deliveryPoint, long rcPlantID)
  throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

        try  {

            // Look for all straightevenreturn records with the same customer
            // with pickupdate <= the driving date of the route control and
            // with stop_id = null and status code 10
            String sqlStatement = " update straightevenreturn set stop_id = ?,"
                                  + "systemuser_id = ?, timestamp = ? where straightevenreturn_id in "
                                  + "(select a.straightevenreturn_id from straightevenreturn a, department, distributionpoint, status, businessunit bu where " 
                                    + "a.pickupdate <= ? and nvl(a.stop_id, 0) = 0 and a.distributionpoint_id = distributionpoint.distributionpoint_id and "
                                    + "distributionpoint.department_id = department.department_id and "
                                    + "department.customer_id = ? and "
                                    + "a.status_id = status.status_id and status.code = ?  and a.processbusinessunit_id=bu.businessunit_id and  bu.plant_ID = ? ";
	    // The delivery point id is concatenated into the text rather than bound, so placeholders 1
	    // to 7 keep their positions either way. Both branches close the IN sub-select's
	    // parenthesis.
	    if (deliveryPoint != null) {
                sqlStatement += " and distributionpoint.deliverypoint_id = " + String.valueOf(deliveryPoint.getID()) + ")";
            } else {
                sqlStatement += ")";
            }

            stmt = con.prepareStatement(sqlStatement);

            // Set the stop_id to the current one
            stmt.setLong(1, stopID);
            // Set systemuser_id value
            stmt.setLong(2, getSession().getSysUserProfile().getID());
            // Set timestamp to now
            stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));

            // date is compared with PICKUPDATE. status.code is compared with the string '10', not
            // with a status id.
            stmt.setDate(4, date);

            stmt.setLong(5, customerID);

            stmt.setString(6, "10");

            stmt.setLong(7, rcPlantID);

            stmt.executeUpdate();

            // Closed here because stmt is reassigned. The finally block only closes whatever stmt
            // holds last.
            stmt.close();

            // Move on with the stops moved to the current one
            sqlStatement = " select rc.originaldrivingdate "
                        +  "\t\t  from routecontrol rc, stop st "
                        +  "\t\t  where st.routecontrol_id = rc.routecontrol_id "
                        +  "\t\t  and st.movedtostop_id = ? and st.status = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // Search with stop id of current stop
            stmt.setLong(1, stopID);
            // Only with status reschedule the rest have been updated in prev update
            stmt.setInt(2, 2);

            rs = stmt.executeQuery();

            // Only the first moved stop is used, even if several rescheduled stops point at this
            // one.
            if (rs.next()){

                // Example: date is the 10th and the moved stop's original driving date is the
                // 14th, so the second update takes unattached records picked up exactly on the
                // 14th. If the original date is on or before date, "> ? and = ?" matches nothing,
                // because the first update already covered those records.
                java.sql.Date pickUpDate = rs.getDate(1);

                rs.close();
                stmt.close();

                // Unlike the first update, this one tests stop_id IS NULL, so a stored stop id of
                // 0 is not matched here.
                sqlStatement = "update straightevenreturn set stop_id = ?,"
                                      +"systemuser_id = ?, timestamp = ? where straightevenreturn_id in "
                                        + "(select a.straightevenreturn_id "
                                        + " from straightevenreturn a, department, distributionpoint, status, businessunit bu  where "
                                        + "a.pickupdate > ? and a.pickupdate = ? and a.stop_id is null and a.distributionpoint_id = distributionpoint.distributionpoint_id and "
                                        + "distributionpoint.department_id = department.department_id and "
                                        + "department.customer_id = ? and "
                                        + "a.status_id = status.status_id and status.code = ?  and a.processbusinessunit_id=bu.businessunit_id and  bu.plant_ID = ? ";

                if (deliveryPoint != null) {
                    sqlStatement += " and distributionpoint.deliverypoint_id = " + String.valueOf(deliveryPoint.getID()) + ")";
                } else {
                    sqlStatement += ")";
                }

                // Eight placeholders: the same three SET values, then date, original driving date,
                // customer, status code and plant.
                stmt = con.prepareStatement(sqlStatement);

                // Set the stop_id to the current one
                stmt.setLong(1, stopID);
                // Set systemuser_id value
                stmt.setLong(2, getSession().getSysUserProfile().getID());
                // Set timestamp to now
                stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));

                stmt.setDate(4, date);
                stmt.setDate(5, pickUpDate);

                stmt.setLong(6, customerID);

                stmt.setString(7, "10");

                stmt.setLong(8, rcPlantID);

                stmt.executeUpdate();
            }

          } catch (Exception ex) {
                  ExceptionHandlerServer.handle(ex);
          } finally {
                    DbUtils.close(rs, stmt);
          }

}

/**
 * Same two selection passes as updateRecordsForStop, but the records are read rather than updated
 * in bulk. Each record is handed to checkPlantDepartmentAndUpdateSER, which attaches it to stopID
 * only when its resolved packing department code lies between minPackingDepartmentCode and
 * maxPackingDepartmentCode.
 */
@Override
public void updateRecordsForStopPerPlantDepartment(long customerID, java.sql.Date date, long stopID, DeliveryPoint deliveryPoint, long rcPlantID, String minPackingDepartmentCode, String maxPackingDepartmentCode)
  throws ServerArchipelException {

  Connection con = Transaction.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  int idx = 1;

  try {

    // Returns id, product, size, finishing method and distribution point, the only fields
    // checkPlantDepartmentAndUpdateSER reads.
    String sqlStatement = "select a.straightevenreturn_id, a.product_id, a.sizedefinition_id, a.finishingmethod_id, distributionpoint.distributionpoint_id from straightevenreturn a, department, distributionpoint, status, businessunit bu "
    + "where a.pickupdate <= ? and nvl(a.stop_id, 0) = 0 and a.distributionpoint_id = distributionpoint.distributionpoint_id and "
    + "distributionpoint.department_id = department.department_id and "
    + "department.customer_id = ? and "
    + "a.status_id = status.status_id and status.code = ?  and a.processbusinessunit_id=bu.businessunit_id and  bu.plant_ID = ? ";

    if (deliveryPoint != null)
    sqlStatement += " and distributionpoint.deliverypoint_id = " + String.valueOf(deliveryPoint.getID());

    stmt = con.prepareStatement(sqlStatement);

    // Bind order follows the text: date, customer, status code '10', plant.
    idx = 1;
    stmt.setDate(idx++, date);
    stmt.setLong(idx++, customerID);
    stmt.setString(idx++, "10");
    stmt.setLong(idx++, rcPlantID);

    rs = stmt.executeQuery();

    // Each row can cost up to three lookups and one update on the same connection while this
    // result set is open. N rows can mean up to 4N extra statements.
    while (rs.next()) {
        idx = 1;
        StraightEvenReturn ser = new StraightEvenReturn(rs.getLong(idx++));
        ser.setProduct(new Product(rs.getLong(idx++)));
        ser.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        ser.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        ser.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        checkPlantDepartmentAndUpdateSER(con, ser, stopID, rcPlantID, minPackingDepartmentCode, maxPackingDepartmentCode);
    }

    stmt.close();

// Move on with the stops moved to the current one
sqlStatement = " select rc.originaldrivingdate "
+ "      from routecontrol rc, stop st "
+ "      where st.routecontrol_id = rc.routecontrol_id "
+ "      and st.movedtostop_id = ? and st.status = ? ";

// Finds a rescheduled stop moved onto stopID, exactly as in updateRecordsForStop.
stmt = con.prepareStatement(sqlStatement);

// Search with stop id of current stop
stmt.setLong(1, stopID);
// Only with status reschedule the rest have been updated in prev update
stmt.setInt(2, 2);

rs = stmt.executeQuery();

if (rs.next()) {

java.sql.Date pickUpDate = rs.getDate(1);

rs.close();
stmt.close();

// Second pass: unattached outstanding records picked up exactly on the moved stop's original
// driving date, provided that date is later than date.
sqlStatement = "select a.straightevenreturn_id, a.product_id, a.sizedefinition_id, a.finishingmethod_id, distributionpoint.distributionpoint_id from straightevenreturn a, department, distributionpoint, status, businessunit bu  "
+ "where a.pickupdate > ? and a.pickupdate = ? and a.stop_id is null and a.distributionpoint_id = distributionpoint.distributionpoint_id and "
+ "distributionpoint.department_id = department.department_id and "
+ "department.customer_id = ? and "
+ "a.status_id = status.status_id and status.code = ?  and a.processbusinessunit_id=bu.businessunit_id and  bu.plant_ID = ? ";

if (deliveryPoint != null)
sqlStatement += " and distributionpoint.deliverypoint_id = " + String.valueOf(deliveryPoint.getID());

stmt = con.prepareStatement(sqlStatement);

// Five values: date, original driving date, customer, status code, plant.
idx = 1;
stmt.setDate(idx++, date);
stmt.setDate(idx++, pickUpDate);
stmt.setLong(idx++, customerID);
stmt.setString(idx++, "10");
stmt.setLong(idx++, rcPlantID);

rs = stmt.executeQuery();

while (rs.next()) {
    idx = 1;
    StraightEvenReturn ser = new StraightEvenReturn(rs.getLong(idx++));
    ser.setProduct(new Product(rs.getLong(idx++)));
    ser.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
    ser.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
    ser.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
    checkPlantDepartmentAndUpdateSER(con, ser, stopID, rcPlantID, minPackingDepartmentCode, maxPackingDepartmentCode);
}
}
} catch (Exception ex) {
    ExceptionHandlerServer.handle(ex);
} finally {
    DbUtils.close(rs, stmt);
}

}

/**
 * Resolves one record's plant department code through up to three fallbacks. First the standard
 * delivery for its distribution point, product, size and finishing method (active distribution
 * point and department, CLEANRETURN 'N'). Then the packing department definition for the product's
 * group in the plant. Last the plant's default department. The first level that yields a row
 * decides; a code outside the range ends the search without an update, and no row at any level
 * means no update.
 */
private void checkPlantDepartmentAndUpdateSER(Connection con, StraightEvenReturn ser, long stopID, long rcPlantID, String minPackingDepartmentCode, String maxPackingDepartmentCode) 
  throws ServerArchipelException {

  PreparedStatement stmt2 = null;
  ResultSet rs2 = null;
  String sql2 = null;
  String pdCode = null;

  int idx = 1;

  try {
    //--------------------------------------//
    // 1. get the plant department from the standard delivery
    //--------------------------------------//

    sql2 = "select PD.CODE from productlistperdistribpoint plpd, STANDARDDELIVERY SDL, department, distributionpoint, \n"
          + "PLANTDEPARTMENT PD where SDL.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID and distributionpoint.distributionpoint_id = plpd.distributionpoint_id\n"
          + " and distributionpoint.department_id = department.department_id\n"
          + " and plpd.distributionpoint_id = ?\n"
          + " and plpd.product_id = ?\n"
          + " and plpd.sizedefinition_id = ?\n"
          + " and plpd.finishingmethod_id = ?\n"
          + " and sdl.distributionpoint_id = distributionpoint.distributionpoint_id\n"
          + " and distributionpoint.ACTIVE = ?\n"
          + " and department.ACTIVE = ?\n"
          + " and SDL.CLEANRETURN = ?";

    stmt2 = con.prepareStatement(sql2);

    idx = 1;
    // The product, size, finishing method and distribution point ids come from the row read by the
    // caller. Each of them must have been set.
    stmt2.setLong(idx++, ser.getDistributionPoint().getID());
    stmt2.setLong(idx++, ser.getProduct().getID());
    stmt2.setLong(idx++, ser.getSizeDefinition().getID());
    stmt2.setLong(idx++, ser.getFinishingMethod().getID());
    stmt2.setString(idx++, "Y");
    stmt2.setString(idx++, "Y");
    stmt2.setString(idx++, "N");

    rs2 = stmt2.executeQuery();

    if (rs2.next()) {
        // Only the first row counts when several standard deliveries match.
        pdCode = rs2.getString(1);

        // The range test uses String.compareTo and is inclusive. With min "B" and max "D", "C"
        // updates and "E" returns without an update. The comparison is lexicographic, so "10"
        // sorts before "9". min and max must be non-null.
        if (minPackingDepartmentCode.compareTo(pdCode) <= 0 && maxPackingDepartmentCode.compareTo(pdCode) >= 0)
          // this is a SER record that must also be updated
          updateSER(con, stopID, ser.getID());
        // plant department found, no further lookup
        return;
    }

    // Closed before the variables are reused, since the finally block only closes the last pair.
    if (rs2 != null)
        rs2.close();

    if (stmt2 != null)
        stmt2.close();

    //--------------------------------------//
    // 2. find packing departments, using the packing department definition table
    //--------------------------------------//

    sql2 = "select pd.code\n"
          + "from product p,\n"
          + "     packingdepartmentdefinition pdd,\n"
          + "     plantdepartment pd\n"
          + "where pdd.productgroup_id = p.productgroup_id\n"
          + "  and pdd.plantdepartment_id = pd.plantdepartment_id\n"
          + "  and pdd.plant_id = ?\n"
          + "  and p.product_id = ?";

    // Second level: the packing department definition for the product's product group within plant
    // rcPlantID.
    stmt2 = con.prepareStatement(sql2);

    idx = 1;
    stmt2.setLong(idx++, rcPlantID);
    stmt2.setLong(idx++, ser.getProduct().getID());

    rs2 = stmt2.executeQuery();

    // As at the first level, a row found ends the lookup whether or not its code passes the range
    // test.
    if (rs2.next()) {
        pdCode = rs2.getString(1);

        if (minPackingDepartmentCode.compareTo(pdCode) <= 0 && maxPackingDepartmentCode.compareTo(pdCode) >= 0)
          updateSER(con, stopID, ser.getID());
        // plant department found, no further lookup
        return;
    }

    if (rs2 != null)
        rs2.close();

    if (stmt2 != null)
        stmt2.close();

    //-------------------------------//
    // 3. plantDepartment default   //
    //-------------------------------//

    sql2 = "select pd.code\n"
          + "from plantdepartment pd \n"
          + "where pd.plant_id = ? \n"
          + "  and pd.defaultplantdepartment = ?";

    // Third level: the plant department flagged as default for the plant.
    stmt2 = con.prepareStatement(sql2);

    idx = 1;
    stmt2.setLong(idx++, rcPlantID);
    stmt2.setString(idx++, "Y");

    rs2 = stmt2.executeQuery();

    if (rs2.next()) {
        pdCode = rs2.getString(1);
        // if we are in the default, then we definitely have to update it (if it passes the plant filtering routine)

        if (minPackingDepartmentCode.compareTo(pdCode) <= 0 && maxPackingDepartmentCode.compareTo(pdCode) >= 0)
          updateSER(con, stopID, ser.getID());
        return;
    }

    } catch (Exception ex) {
        // An error is handled here, so the caller's loop goes on with its next record.
        ExceptionHandlerServer.handle(ex);
    } finally {

      try {
        if (rs2 != null)
            rs2.close();

         if (stmt2 != null)
             stmt2.close();

        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        }
    }

}

/**
 * Attaches one record to stopID, stamping the session user and the current time. Errors are passed
 * to the handler inside this method and not thrown to the caller.
 */
private void updateSER(Connection con, long stopID, long serID) 
  throws ServerArchipelException {

        String sqlStatement = " update straightevenreturn set stop_id = ?,"
                                  + "systemuser_id = ?, timestamp = ? where straightevenreturn_id = ? ";

        PreparedStatement stmt = null;

        try {

          stmt = con.prepareStatement(sqlStatement);

          // Set the stop_id to the current one
          stmt.setLong(1, stopID);
          // Set systemuser_id value
          stmt.setLong(2, getSession().getSysUserProfile().getID());
          // Set timestamp to now
          stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));

          // also the record to find
          stmt.setLong(4, serID);

          stmt.executeUpdate();

        } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
        } finally {
                try {
                    DbUtils.close(stmt);
                } catch (Exception sqle) {
                    ExceptionHandlerServer.handle(sqle);
                }
        }
}

/**
 * Detaches every record from the stop, whatever its status, and stamps user and time.
 */
@Override
public void updateRecordsForDeletedStop(long stopID)
  throws ServerArchipelException {

	  Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try  {

      String sqlStatement = "update straightevenreturn set stop_id = null,"
                                 +"systemuser_id = ?, timestamp = ? where stop_id = ? ";

        stmt = con.prepareStatement(sqlStatement);

        // Set systemuser_id value
        stmt.setLong(1, getSession().getSysUserProfile().getID());
        // Set timestamp to now
        stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setLong(3, stopID);

        stmt.executeUpdate();

      } catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
      } finally {
                try {
				    DbUtils.close(stmt);
				} catch (Exception sqle) {
				    ExceptionHandlerServer.handle(sqle);
				}
      }

}

/**
 * Unlinks every record pointing at any line of the packing note, whatever its status. The records
 * themselves remain.
 */
@Override
public void updateRecordsForDeletedPackingNote(long packingNoteID)
  throws ServerArchipelException {

  	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try  {

        String sqlStatement = "UPDATE STRAIGHTEVENRETURN SET PACKINGNOTELINE_ID = NULL, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PACKINGNOTELINE_ID IN (SELECT PACKINGNOTELINE_ID FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?)  ";

        stmt = con.prepareStatement(sqlStatement);

        // Set systemuser_id value
        stmt.setLong(1, getSession().getSysUserProfile().getID());
        // Set timestamp to now
        stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setLong(3, packingNoteID);

        stmt.executeUpdate();

      } catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
      } finally {
          try {
				DbUtils.close(stmt);
			} catch (Exception sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
      }

}

/**
 * Reports whether any record linked to the packing note's lines still has the status with type
 * "SR" and code "10". The COUNT always yields one row, so the final false is only reached if the
 * query returns nothing.
 */
@Override
public boolean checkForOutstandingRecords(long packingNoteID)
  throws ServerArchipelException {

  	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try  {

        String sqlStatement = "SELECT COUNT(*) from STRAIGHTEVENRETURN WHERE STATUS_ID = ? AND PACKINGNOTELINE_ID IN (SELECT PACKINGNOTELINE_ID FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?)  ";

        stmt = con.prepareStatement(sqlStatement);

        // The status is resolved to its id for the session locale and bound as a number.
        stmt.setLong(1, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));
        stmt.setLong(2, packingNoteID);

        rs = stmt.executeQuery();

        if (rs.next()) {
            return rs.getInt(1) > 0 ? true : false;
    	}

    } catch (Exception ex) {
		ExceptionHandlerServer.handle(ex);

		return true;        // on error, report outstanding records
	} finally {
        try {
        	DbUtils.close(stmt);
        	DbUtils.close(rs);
	    } catch (Exception sqle) {
	        ExceptionHandlerServer.handle(sqle);
	    }
    }

    return false;
}

/**
 * Sets every record linked to the packing note's lines to the "SR" status with code "30", whatever
 * status it had.
 */
@Override
public void updateRecordsForCancelPackingNote(long packingNoteID) throws ServerArchipelException {

  	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try  {
        long statusID = AppServer.getInstance().getStatusID("SR", "30", getSession().getLocale());

        String sqlStatement = "UPDATE STRAIGHTEVENRETURN SET STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PACKINGNOTELINE_ID IN (SELECT PACKINGNOTELINE_ID FROM PACKINGNOTELINE WHERE PACKINGNOTE_ID = ?)  ";

        stmt = con.prepareStatement(sqlStatement);

        // Set status and systemuser_id values
        stmt.setLong(1, statusID);
        stmt.setLong(2, getSession().getSysUserProfile().getID());
        // Set timestamp to now
        stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setLong(4, packingNoteID);

        stmt.executeUpdate();

      } catch (Exception ex) {
		ExceptionHandlerServer.handle(ex);
      } finally {
        	try {
				DbUtils.close(stmt);
			} catch (Exception sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
      }

}

/**
 * Convenience overload that admits stops carrying a reason code.
 */
@Override
public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id)
  throws ServerArchipelException {

  return getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id, true);
}

/**
 * Convenience overload that also requires the product list row to be active on its end-date side.
 */
@Override
public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id, boolean allowReasonCodeOnStop)
  throws ServerArchipelException {
  return getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id, allowReasonCodeOnStop, true);
}

/**
 * Builds the delivery and pick-up list for a route control, or for one stop and distribution point
 * when stop_id is not -1. The first query turns straight-even-return rows into DeliveryOrPickUp
 * objects with origin "SER". The second does the same for packing note lines with origin "PNL".
 * mixArrayLists merges the two. The empty aTotal is returned only after a handled checked
 * exception; runtime exceptions are rethrown.
 */
@Override
public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id, boolean allowReasonCodeOnStop, boolean checkOnPLPCEndDate)
  throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    // Bound several times in both queries, wherever a product list row for the size star may
    // replace an exact-size one.
    long sizeStarID = pdSizeDefinition.getSizeStarID();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList aStraightEvenReturn = new ArrayList();
    ArrayList aPackingNoteLinePerDelScheme = new ArrayList();
    // The soil-count setting combines with isLST. When either is on, both queries compute a
    // circulating-inventory column with four extra placeholders. When the setting cannot be read,
    // it counts as off.
    boolean isSOILCOUNTINSTREVENEXCH;
    try{
       isSOILCOUNTINSTREVENEXCH=AppServer.getBooleanSettingValue("SOILCOUNTINSTREVENEXCH");
    }catch(Exception e){
       ExceptionHandlerServer.handleWithLogOnly(e,"Error getting SOILCOUNTINSTREVENEXCHsystem setting!");
       isSOILCOUNTINSTREVENEXCH=false;
    }

    ArrayList aTotal = new ArrayList();

    try {
	// Compares the company short name with the LST customer code, ignoring case. It also switches
	// the extra sort keys of the second query.
	boolean isLST = CustomerCode.LST.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());

        // part of the union circulatingInventory should have the value -999  because when it will be read in DeliveryAndPickUp the circulatingInventory should be -999
        // if the PLPC record does not exist
        String sqlStatement = "SELECT /*+ INDEX(PLPC, TIDXPRODUCTLISTPERCUSTOMER)*/ distinct S.STRAIGHTEVENRETURN_ID, STOP.STOPNUMBER, STOP.STOP_ID, STOP.CUSTOMER_LINK_ID, CL.CUSTOMERNUMBER, "
                + "CL.NAME, S.PRODUCT_ID, P.CODE, "
                + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + ","
                + "S.SIZEDEFINITION_ID, SD.CODE, "
                + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID()) + ","

                + "S.FINISHINGMETHOD_ID, FM.CODE, "
                + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", "" + getSession().getCurrentLanguage().getID())
                + ", S.DELIVERYSCHEME_ID, DS.CODE, 0, 0, S.QTYEXPECTED, S.QTYRETURNED, S.PICKUPDATE, "

                + getCFsDescriptionSubSelect("DS.DELIVERYSCHEME_ID", "DELIVERYSCHEME", "" + getSession().getCurrentLanguage().getID())
                // process business unit id
                + ", S.PROCESSBUSINESSUNIT_ID, DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, C.DATEINACTIVE, S.PACKINGNOTELINE_ID, "
                + "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.SOILCOUNTMETHOD, PLPC.BILLINGMETHOD, PLPC.CHARGEWASHESONLYFORCOG, P.TYPEOFMERCHANDISE,  "
                + "S.TIMESTAMP, S.SYSTEMUSER_ID, c.visitaddress_id, visitaddress.street, visitaddress.city, PLPC.Inventorybillingtype, PLPC.straightevenexchange, plpc.customcode,  "
                + "(select concat(concat (max((select sdl1.location\n"
                +"                              from standarddeliveryline sdl1\n"
                +"                             where sdl1.standarddeliveryline_id =\n"
                +"                                   sdl.standarddeliveryline_id\n"
                +"                               and rownum = 1)), ',')\n"
                        + "                             ,(coalesce(sum(sdl.fixedrentquantity), 0)))\n"
                        + "                   from standarddeliveryline       sdl,\n"
                        + "                        productlistperdistribpoint pd\n"
                        + "                  where sdl.dateactive <= S.PICKUPDATE\n"
                        + "                    and sdl.productlistperdistribpoint_id =\n"
                        + "                        pd.productlistperdistribpoint_id\n"
                        + "                    and pd.product_id = PLPC.PRODUCT_ID\n"
                        + "                    and (Pd.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or\n"
                        + "                        PLPC.SIZEDEFINITION_ID = ?)\n"
                        + "                    and pd.finishingmethod_id = PLPC.FINISHINGMETHOD_ID\n"
                        + "                    and pd.distributionpoint_id = DP.DISTRIBUTIONPOINT_ID)  \n";
        // With the flags on, column 47 becomes the CASE result, with placeholders for billing
        // method, size star, billing method and size star in that order. Otherwise column 47 is a
        // constant 0 that is never read.
        if(isLST || isSOILCOUNTINSTREVENEXCH)
          sqlStatement += ", (case "
                   +" when plpc.PRODUCTLISTPERCUSTOMER_ID is null then  -999 "
                   +" when PLPC.BILLINGMETHOD = ? AND PLPC.Inventorybillingtype = 0 then (SELECT (coalesce(sum(RQA.QUANTITY), 0)) \n"
                   +" from  RENTALQTYADJUSTMENT RQA, \n"
                   +"       PRODUCTLISTPERDISTRIBPOINT PLPDP, \n"
                   +"       DISTRIBUTIONPOINT DIP, \n"
                   +"       DEPARTMENT DEP \n"
                   +" where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID \n"
                   +"   and PLPDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID \n"
                   +"   and DIP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID \n"
                   +"   and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n"
                   +"   and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \n"
                   +"   and DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID \n"
                   +"   and PLPDP.PRODUCT_ID = PLPC.PRODUCT_ID \n"
                   +"   and (PLPDP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n"
                   +"   and PLPDP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \n"
                   +"   and RQA.ADJUSTMENTDATE <= S.PICKUPDATE ) \n"
                   +" when PLPC.BILLINGMETHOD = ? then  \n"
                   + "   (select (coalesce(sum(sdl.fixedrentquantity), 0)) \n"
                   + "    from standarddeliveryline sdl, productlistperdistribpoint pd  \n"
                   + "    where sdl.dateactive <= S.PICKUPDATE \n"
                   + "      and sdl.productlistperdistribpoint_id = pd.productlistperdistribpoint_id  \n"
                   + "      and pd.product_id = PLPC.PRODUCT_ID \n"
                   + "       and (Pd.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n"
                   + "      and pd.finishingmethod_id = PLPC.FINISHINGMETHOD_ID \n"
                   + "      and pd.distributionpoint_id = DP.DISTRIBUTIONPOINT_ID)  "
                   +"else -999 "
                   + "  end) circulatingInventory ";
        else
          sqlStatement += ", 0 ";


        // Columns 48 to 50: the stop's reason code, second street line and the customer's extra
        // name.
        sqlStatement += ", STOP.REASONCODE_ID, visitaddress.street2, c.extraname1 ";

          // Take the size star and the plpc record into account
          sqlStatement +="FROM STRAIGHTEVENRETURN S "
                        + "left outer join PRODUCTLISTPERCUSTOMER PLPC on  \n"
                        + "PLPC.PRODUCT_ID = S.PRODUCT_ID and \n"
                        + "(PLPC.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID or \n" // the plpc may be defined for size *
                        + " PLPC.SIZEDEFINITION_ID = ? and \n" // size star id
                        +"  (not exists (select PLPCa.PRODUCTLISTPERCUSTOMER_ID from\n"
                        +"                      PRODUCTLISTPERCUSTOMER PLPCa \n"
                        +"               where PLPCa.CUSTOMER_ID = PLPC.CUSTOMER_ID \n"
                        +"                 and PLPCa.PRODUCT_ID = S.PRODUCT_ID\n"
                        +"                  and PLPCa.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n"
                        +"                  and PLPCa.FINISHINGMETHOD_ID = S.FINISHINGMETHOD_ID \n"
                        +"                  and PLPCa.DATEACTIVE <= S.PICKUPDATE \n"
                        +"                  and PLPCa.DATEINACTIVE >= S.PICKUPDATE  ) ) ) "
                        +" and PLPC.FINISHINGMETHOD_ID = S.FINISHINGMETHOD_ID,  "
                        + " STOP, PRODUCT P, SIZEDEFINITION SD, FINISHINGMETHOD FM,  \n"
                        + " DELIVERYSCHEME DS, DISTRIBUTIONPOINT DP, DEPARTMENT D,  \n"
                        + " CUSTOMER_LINK CL left outer join CUSTOMER C on CL.CUSTOMER_ID = C.CUSTOMER_ID "
                        + "join address visitaddress on c.visitaddress_id = visitaddress.address_id "
                        + "WHERE S.STOP_ID = STOP.STOP_ID AND STOP.CUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID AND  \n"
                        + "S.PRODUCT_ID = P.PRODUCT_ID AND S.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND  \n"
                        + "S.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND S.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID AND  \n"
            + (!allowReasonCodeOnStop ? "STOP.REASONCODE_ID IS NULL AND " : "")
            + "STOP.ROUTECONTROL_ID = ? AND S.STATUS_ID <>  "
            + String.valueOf(AppServer.getInstance().getStatusID("SR", "30", getSession().getLocale())) + " AND S.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
            + "AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID AND \n"
            + "PLPC.DATEACTIVE <= S.PICKUPDATE AND \n" ;

        // Left out when checkOnPLPCEndDate is false, so a product list row that ended before the
        // pick-up date can still match.
        if (checkOnPLPCEndDate) {
            sqlStatement += "PLPC.DATEINACTIVE >= S.PICKUPDATE AND \n";
          }
          // nvl(...,0) = 0 also admits product list rows without a customer.
          sqlStatement += "(PLPC.CUSTOMER_ID = CL.CUSTOMER_ID or nvl(PLPC.CUSTOMER_ID, 0) = 0) ";

        // Narrowing to one stop adds two placeholders and switches the sort from delivery scheme
        // code to stop number.
        if (stop_id != -1)
                sqlStatement += " AND STOP.STOP_ID = ? "
                    + "AND DP.DISTRIBUTIONPOINT_ID = ? ";

        sqlStatement += stop_id != -1 ? " ORDER BY " + "STOP.STOPNUMBER, CL.CUSTOMERNUMBER "
                                 : " ORDER BY " + "DS.CODE, CL.CUSTOMERNUMBER ";

	stmt = con.prepareStatement(sqlStatement);

	// Values must follow placeholder order in the text: size star in the column-46 sub-select,
	// then the four CASE values if computed, size star in the PLPC join, route control, and stop
	// and distribution point if narrowed. Example: flags off and no stop gives three values; flags
	// on with a stop gives nine.
	int index = 1;
        stmt.setLong(index++, sizeStarID);
        if(isLST||isSOILCOUNTINSTREVENEXCH){

         // inventory billing
         stmt.setInt(index++, 3);
         stmt.setLong(index++, sizeStarID);

         stmt.setInt(index++, 1);
         stmt.setLong(index++, sizeStarID);
        }
        // size star for the plpc join
        stmt.setLong(index++, sizeStarID);
        stmt.setLong(index++, routeControl.getID());

        if (stop_id != -1) {
          stmt.setLong(index++, stop_id);
          stmt.setLong(index++, distributionPoint_id);
        }


        rs = stmt.executeQuery();

	while (rs.next()) {
            // In the first query the DeliveryOrPickUp id is the straight-even-return id.
            DeliveryOrPickUp deliveryOrPickUp = new DeliveryOrPickUp(rs.getLong(1));
            deliveryOrPickUp.setOrigin("SER");

            Stop stop = new Stop(rs.getLong(3));
            
            stop.setStopNumber(rs.getInt(2));

            Customer customer = new Customer(rs.getLong(4));
            customer.setNumber(rs.getLong(5));
            customer.setName(rs.getString(6));
            stop.setCustomer(customer);
            deliveryOrPickUp.setStop(stop);

            deliveryOrPickUp.setProduct(new Product(rs.getLong(7)));
            deliveryOrPickUp.getProduct().setCode(rs.getString(8));
            deliveryOrPickUp.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(9)));

            deliveryOrPickUp.setSizeDefinition(new SizeDefinition(rs.getLong(10)));
            deliveryOrPickUp.getSizeDefinition().setCode(rs.getString(11));
            deliveryOrPickUp.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(12)));

            deliveryOrPickUp.setFinishingMethod(new FinishingMethod(rs.getLong(13)));
            deliveryOrPickUp.getFinishingMethod().setCode(rs.getString(14));
            deliveryOrPickUp.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(15)));

            // wasNull refers to column 16, read on this line, so nothing may be read between the
            // two calls.
            deliveryOrPickUp.setDeliveryScheme(new DeliveryScheme(rs.getLong(16)));

            if (rs.wasNull()) {
                deliveryOrPickUp.setDeliveryScheme(null);
            } else {
                deliveryOrPickUp.getDeliveryScheme().setCode(rs.getString(17));
                // The delivery scheme description is column 23. Columns 18 and 19 are constant
                // zeros and 20 to 22 are the quantities and the pick-up date.
                deliveryOrPickUp.getDeliveryScheme().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(23)));
            }

            deliveryOrPickUp.setQtyExpected(rs.getInt(20));
            deliveryOrPickUp.setQtyReturned(rs.getInt(21));
            deliveryOrPickUp.setPickUpDate(rs.getDate(22));
            // process business unit id
            deliveryOrPickUp.setProcessBusinessUnit(new BusinessUnit(rs.getLong(24)));

            deliveryOrPickUp.setDistributionPoint(new DistributionPoint(rs.getLong(25)));
            deliveryOrPickUp.getDistributionPoint().setDistributionPointNumber(rs.getLong(26));
            deliveryOrPickUp.getDistributionPoint().setDescription(rs.getString(27));
            deliveryOrPickUp.getDistributionPoint().setDepartment(new Department(rs.getLong(28)));
            deliveryOrPickUp.getDistributionPoint().getDepartment().setNumber(rs.getLong(29));
            deliveryOrPickUp.getDistributionPoint().getDepartment().setDescription(rs.getString(30));
            // Set the delivery scheme to display field
            deliveryOrPickUp.setDeliverySchemeToDisplay(deliveryOrPickUp.getDeliveryScheme());

            // Without a delivery scheme, the soil count line delegate proposes one from the
            // pick-up date, distribution point, product, size and finishing method.
            if (deliveryOrPickUp.getDeliveryScheme() == null) {

                deliveryOrPickUp.setDeliverySchemeToDisplay(
                    pdSoilCountLine.getDeliverySchemeForSoilCountLine(
                        deliveryOrPickUp.getPickUpDate(),
                        deliveryOrPickUp.getDistributionPoint().getID(),
                        deliveryOrPickUp.getProduct().getID(),
                        deliveryOrPickUp.getSizeDefinition().getID(),
                        deliveryOrPickUp.getFinishingMethod().getID()));

            }

           // The customer's inactive date is set only when the column is not NULL.
           java.sql.Date custInactiveDate = rs.getDate(31);
           if (!rs.wasNull())
               deliveryOrPickUp.getStop().getCustomer().setDateInactive(custInactiveDate);

            // Create now PackingNoteLine smart pointer in order to set the field
            // packing note line id for stars
            deliveryOrPickUp.setPackingNoteLine(new PackingNoteLine(rs.getLong(32)));
            if (rs.wasNull()) {
              deliveryOrPickUp.setPackingNoteLine(null);
            }

            // Columns 34 to 37 and 43 to 46 are read only when a product list row id is present.
            // Otherwise plpc stays null and type of merchandise, location and fixed quantity stay
            // unset.
            ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(33));
            if (rs.wasNull()) {
                plpc = null;
            } else {
                deliveryOrPickUp.setSoilCountMethod(rs.getInt(34));

                plpc.setBillingMethod(rs.getInt(35));

                plpc.setChargeWashesOnlyForCOG(rs.getInt(36));

                deliveryOrPickUp.getProduct().setTypeOfMerchandise(rs.getInt(37));
                
                // inventory billing
                plpc.setInventoryBillingType(rs.getInt(43));

                // NULL or blank counts as "N", so only an exact "Y" turns straight even exchange
                // on.
                String strEvEx = rs.getString(44);
                if (rs.wasNull() || (strEvEx == null) || strEvEx.trim().equals(""))
                  strEvEx = "N";

                plpc.setStraightEvenExchange(strEvEx.equals("Y"));
                plpc.setCustomCode(rs.getString(45));

                // Column 46 is "location,fixedQuantity". For example "RACK 3,12" gives location
                // "RACK 3" and quantity 12. A second token that does not parse gives 0. A comma
                // inside the location shifts the tokens. A NULL leaves both unset.
                String locationAndFixedQty = rs.getString(46);

                String location = "";
                int fixedQty = 0;

                if (locationAndFixedQty != null) {
                  StringTokenizer st = new StringTokenizer(locationAndFixedQty, ",");

                  if (st.hasMoreTokens()) {
                    location = st.nextToken();
                  }
                  plpc.setLocation(location);

                  if (st.hasMoreTokens()) {
                    String qty = st.nextToken();

                    try {
                      fixedQty = Integer.parseInt(qty);

                    } catch (Exception e) {
                      fixedQty = 0;
                    }
                  }

                plpc.setFixedQuantity(fixedQty);
                }
            }
            deliveryOrPickUp.setPlpc(plpc);

            deliveryOrPickUp.setTimestamp(rs.getTimestamp(38));
            deliveryOrPickUp.setSystemUserID(rs.getLong(39));

            deliveryOrPickUp.getStop().getCustomer().setVisitAddress(new Address(rs.getLong(40)));
            deliveryOrPickUp.getStop().getCustomer().getVisitAddress().setStreet(rs.getString(41));
            deliveryOrPickUp.getStop().getCustomer().getVisitAddress().setCity(rs.getString(42));
            // inventory billing
            if (isLST||isSOILCOUNTINSTREVENEXCH){
               // Read only when column 47 holds the CASE result. A -999 from the CASE passes
               // through unchanged.
               deliveryOrPickUp.setCirculatingInventory(rs.getInt(47));
            }
            // Column 48. A NULL reason code leaves the stop without one.
            long reasonCodeID = rs.getLong(48);            
            if(!rs.wasNull())
                deliveryOrPickUp.getStop().setReasonCode(new ReasonCode(reasonCodeID));
            // Added to always fill it and display it correctly
            deliveryOrPickUp.getStop().getCustomer().getVisitAddress().setStreet2(rs.getString(49));

            // Added also the extra name1 of the customer to display
            // such information directly in masterdata of RouteAssets
            deliveryOrPickUp.getStop().getCustomer().setExtraname1(rs.getString(50));

	 	    // Each row becomes one entry. Equal entries are not combined until mixArrayLists.
	 	    aStraightEvenReturn.add(deliveryOrPickUp);
	}

    // Select all packing note line per delivery scheme records related to the route control
        // except the cancelled ones
        sqlStatement = "SELECT distinct PNL.PACKINGNOTELINE_ID, STOP.STOPNUMBER, STOP.STOP_ID, STOP.CUSTOMER_LINK_ID, CL.CUSTOMERNUMBER, "
            + "CL.NAME, PNL.PRODUCT_ID, P.CODE, "
            + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + ","
            + "PNL.SIZEDEFINITION_ID, SD.CODE, "
            + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID()) + ","
            + "PNL.FINISHINGMETHOD_ID, FM.CODE, "

            + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", "" + getSession().getCurrentLanguage().getID())
            + ", PNLDS.DELIVERYSCHEME_ID, DS.CODE, "
            // quantity to be delivered is shown in the screen
            + " PNLDS.TOBEDELIVEREDQTY, PNLDS.DELIVEREDQTY, PNL.DELIVEREDAMOUNT, PNL.TOBEDELIVEREDAMOUNT, PN.NOTENUMBER, PN.PACKINGNOTE_ID, PN.PROCESSBUSINESSUNIT_ID, PNL.INVOICEHEADER_ID, PN.STATUS_ID, IH.STATUS_ID,  "
            + getCFsDescriptionSubSelect("DS.DELIVERYSCHEME_ID", "DELIVERYSCHEME", "" + getSession().getCurrentLanguage().getID())
            + ", PN.DELIVERYDATE, PN.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, C.DATEINACTIVE, "
            + " PNL.TIMESTAMP, PNL.SYSTEMUSER_ID, PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.SOILCOUNTMETHOD, PLPC.BILLINGMETHOD, PLPC.CHARGEWASHESONLYFORCOG, P.TYPEOFMERCHANDISE, "
            + " c.visitaddress_id, visitaddress.street, visitaddress.city"
            // inventory billing
            + " ,PLPC.Inventorybillingtype,PN.TIMESTAMP, PN.SYSTEMUSER_ID, PLPC.straightevenexchange, plpc.customdescription, plpc.customcode, pnl.location, "
            +"  (select (coalesce(sum(sdl.fixedrentquantity), 0))\n"
                +"                      from standarddeliveryline       sdl,\n"
                +"                           productlistperdistribpoint pd\n"
                +"                     where sdl.dateactive <= PN.DELIVERYDATE\n"
                +"                       and sdl.productlistperdistribpoint_id =\n"
                +"                           pd.productlistperdistribpoint_id\n"
                +"                       and pd.product_id = PLPC.PRODUCT_ID\n"
                +"                       and (pd.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or\n"
                +"                           PLPC.SIZEDEFINITION_ID = ? )\n"
                +"                       and pd.finishingmethod_id = PLPC.FINISHINGMETHOD_ID\n"
                +"                       and pd.distributionpoint_id = PN.DISTRIBUTIONPOINT_ID) ";
        // Same CASE as in the first query, but keyed on the packing note's delivery date and
        // distribution point instead of the pick-up date.
        if(isLST||isSOILCOUNTINSTREVENEXCH)
           sqlStatement += ", (case "
                    +" when plpc.PRODUCTLISTPERCUSTOMER_ID is null then  -999 "
                    +" when PLPC.BILLINGMETHOD = ? AND PLPC.Inventorybillingtype = 0 then (SELECT (coalesce(sum(RQA.QUANTITY), 0)) \n"
                   +" from  RENTALQTYADJUSTMENT RQA, \n"
                   +"       PRODUCTLISTPERDISTRIBPOINT PLPDP, \n"
                   +"       DISTRIBUTIONPOINT DIP, \n"
                   +"       DEPARTMENT DEP \n"
                   +" where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID \n"
                   +"   and PLPDP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID \n"
                   +"   and DIP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID \n"
                   +"   and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n"
                   +"   and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \n"
                   +"   and DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID \n"
                   +"   and PLPDP.PRODUCT_ID = PLPC.PRODUCT_ID \n"
                   +"   and (PLPDP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n"
                   +"   and PLPDP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \n"
                   +"   and RQA.ADJUSTMENTDATE <= PN.DELIVERYDATE ) \n"
                   +" when PLPC.BILLINGMETHOD = ? then "
                   +"   (select (coalesce(sum(sdl.fixedrentquantity), 0)) \n"
                   + "    from standarddeliveryline sdl, productlistperdistribpoint pd  \n"
                   + "    where sdl.dateactive <= PN.DELIVERYDATE \n"
                   + "      and sdl.productlistperdistribpoint_id = pd.productlistperdistribpoint_id \n"
                   + "      and pd.product_id = PLPC.PRODUCT_ID \n"
                   + "       and (pd.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) \n"
                   + "      and pd.finishingmethod_id = PLPC.FINISHINGMETHOD_ID \n"
                   + "      and pd.distributionpoint_id = PN.DISTRIBUTIONPOINT_ID)  "
                   +"else -999 "
                   + "  end) circulatingInventory ";
        else
            sqlStatement += ", 0 ";
            
        // Reason code for reallocation
        sqlStatement += ", STOP.REASONCODE_ID, visitaddress.street2, c.extraname1 ";
        
        // First union branch: lines whose customer has a product list row active on the packing
        // note delivery date, for the exact size or else the size star. Notes with the "PN" status
        // of code "40" are excluded. While the soil-count setting is off, only notes flagged
        // STRAIGHTEVENRETURN = 'Y' qualify.
        sqlStatement += "FROM PACKINGNOTELINE PNL "
                        + "   left outer join (PACKINGNOTELINEPERDELSCHEME PNLDS "
                        +" left outer join DELIVERYSCHEME DS on PNLDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID) "
                        +"     on PNLDS.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID "
                        +"   left outer join INVOICEHEADER IH on PNL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
                        + ", STOP,  PRODUCT P, SIZEDEFINITION SD, FINISHINGMETHOD FM,  "
                        + "PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER_LINK CL left outer join "
                        + "CUSTOMER C on CL.CUSTOMER_ID = C.CUSTOMER_ID "
                        + "join address visitaddress on c.visitaddress_id = visitaddress.address_id , "
                        + "PRODUCTLISTPERCUSTOMER PLPC "
                        + "WHERE " + (!isSOILCOUNTINSTREVENEXCH ? "PN.STRAIGHTEVENRETURN = 'Y' and " : "")
                        + "PN.STOP_ID = STOP.STOP_ID "
                        + "AND STOP.CUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID AND  "
                        + "PNL.PRODUCT_ID = P.PRODUCT_ID AND PNL.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND "
                        + "PNL.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID AND "
                        + (!allowReasonCodeOnStop ? "STOP.REASONCODE_ID IS NULL AND " : "")
                        + "STOP.ROUTECONTROL_ID = ? AND DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID "
                        + "AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID AND PN.STATUS_ID <> "
            + String.valueOf(AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale())) + " AND "
            + "PLPC.CUSTOMER_ID = CL.CUSTOMER_ID and PLPC.PRODUCT_ID = PNL.PRODUCT_ID and  " + "(PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID or \n"
            // only if PLPC.SIZEDEFINITION_ID is the * size and does not exists records for the same pair product size in the PLPC for the current customer we can bill
            + "  PLPC.SIZEDEFINITION_ID = ? and \n  not exists (select PLPCa.PRODUCTLISTPERCUSTOMER_ID from\n"
            + "                      PRODUCTLISTPERCUSTOMER PLPCa \n"
            + "               where PLPCa.CUSTOMER_ID = PLPC.CUSTOMER_ID \n"
            + "                 and PLPCa.PRODUCT_ID = PNL.PRODUCT_ID\n"
            + "                  and PLPCa.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID \n"
            + "                  and PLPCa.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID \n"
            // the plpc must be active at the packing note delivery date
            + "                  and PLPCa.DATEACTIVE <= PN.DELIVERYDATE \n"
            + "                  and PLPCa.DATEINACTIVE >= PN.DELIVERYDATE )) \n"
            + "   and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID "
            // the plpc must be active at the packing note delivery date
            + "  and PLPC.DATEACTIVE <= PN.DELIVERYDATE "
            + " and PLPC.DATEINACTIVE >= PN.DELIVERYDATE ";
        // Narrowing here adds two placeholders to the first branch. The second branch repeats it
        // below.
        if (stop_id != -1) {
            sqlStatement += " and STOP.STOP_ID = ? "
                    + "AND DP.DISTRIBUTIONPOINT_ID = ? ";
        }

        // UNION ALL keeps rows from both branches without removing duplicates. The second branch
        // must return the same 58 columns, in the same order and with compatible types.
        sqlStatement += " UNION ALL ";

        // Second branch: lines with no active product list row. The product list columns are
        // filled with null or 0, straight even exchange with 'N', and custom description and code
        // come from the line itself.
        sqlStatement += " SELECT distinct PNL.PACKINGNOTELINE_ID, STOP.STOPNUMBER, "
                        + "STOP.STOP_ID, STOP.CUSTOMER_LINK_ID, CL.CUSTOMERNUMBER, "
                        + "CL.NAME, PNL.PRODUCT_ID, P.CODE, "
                        + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + ","
                        + "PNL.SIZEDEFINITION_ID, SD.CODE, "
                        + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID()) + ","
                        + "PNL.FINISHINGMETHOD_ID, FM.CODE, "

                        + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", "" + getSession().getCurrentLanguage().getID())
                        + ", PNLDS.DELIVERYSCHEME_ID, DS.CODE, "
                        // quantity to be delivered is shown in the screen
                        + " PNLDS.TOBEDELIVEREDQTY, PNLDS.DELIVEREDQTY, PNL.DELIVEREDAMOUNT, PNL.TOBEDELIVEREDAMOUNT, PN.NOTENUMBER, PN.PACKINGNOTE_ID, PN.PROCESSBUSINESSUNIT_ID, PNL.INVOICEHEADER_ID, PN.STATUS_ID, IH.STATUS_ID,  "
                        + getCFsDescriptionSubSelect("DS.DELIVERYSCHEME_ID", "DELIVERYSCHEME", "" + getSession().getCurrentLanguage().getID())
                        + ", PN.DELIVERYDATE, PN.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, C.DATEINACTIVE, "
                        + " PNL.TIMESTAMP, PNL.SYSTEMUSER_ID, null, 0, 0, 0, P.TYPEOFMERCHANDISE, "
                        + " c.visitaddress_id, visitaddress.street, visitaddress.city"
                        + " ,0, PN.TIMESTAMP, PN.SYSTEMUSER_ID, 'N', pnl.customdescription, pnl.customcode, pnl.location, "
                        + " 0 ";
        // Keeps column 55 aligned with the first branch: -999 when computed, otherwise a constant
        // 0.
        if(isLST||isSOILCOUNTINSTREVENEXCH)
           sqlStatement += ", -999 circulatingInventory ";
        else
            sqlStatement += ", 0 ";

        // Reason code for reallocation
        sqlStatement += ", STOP.REASONCODE_ID, visitaddress.street2, c.extraname1 ";
        
        // Same joins as the first branch minus PRODUCTLISTPERCUSTOMER, plus a NOT EXISTS that
        // excludes any matching active product list row.
        sqlStatement += "FROM PACKINGNOTELINE PNL "
                        + "   left outer join (PACKINGNOTELINEPERDELSCHEME PNLDS "
                        +" left outer join DELIVERYSCHEME DS on PNLDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID) "
                        +"     on PNLDS.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID "
                        +"    left outer join INVOICEHEADER IH on PNL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
                        + " , STOP,  PRODUCT P, SIZEDEFINITION SD, FINISHINGMETHOD FM,  "
                        + "PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER_LINK CL left outer join "
                        + "CUSTOMER C on CL.CUSTOMER_ID = C.CUSTOMER_ID "
                        + "join address visitaddress on c.visitaddress_id = visitaddress.address_id "
                        + "WHERE " + (!isSOILCOUNTINSTREVENEXCH ? "PN.STRAIGHTEVENRETURN = 'Y' and " : "")
                        + (!allowReasonCodeOnStop ? "STOP.REASONCODE_ID IS NULL AND " : "")
                        + "PN.STOP_ID = STOP.STOP_ID "
                        + "AND STOP.CUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID AND  "
                        + "PNL.PRODUCT_ID = P.PRODUCT_ID AND PNL.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND "
                        + "PNL.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID AND "
                        + "STOP.ROUTECONTROL_ID = ? AND DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID "
                        + "AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID AND PN.STATUS_ID <> "
            + String.valueOf(AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale())) +
            " AND "
            // No plpc records related
            + "  not exists (select PLPCa.PRODUCTLISTPERCUSTOMER_ID from \n"
            + "                      PRODUCTLISTPERCUSTOMER PLPCa \n"
            + "               where PLPCa.CUSTOMER_ID = CL.CUSTOMER_ID \n"
            + "                 and PLPCa.PRODUCT_ID = PNL.PRODUCT_ID\n"
            + "                  and (PLPCa.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID or PLPCa.SIZEDEFINITION_ID = ? ) \n"
            + "                  and PLPCa.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID \n"
            // the plpc must be active at the packing note delivery date
            + "                  and PLPCa.DATEACTIVE <= PN.DELIVERYDATE \n"
            + "                  and PLPCa.DATEINACTIVE >= PN.DELIVERYDATE )\n  ";

        // The narrowing placeholders of the second branch come after its size-star placeholder.
        if (stop_id != -1) {
            sqlStatement += " and STOP.STOP_ID = ? "
                    + "AND DP.DISTRIBUTIONPOINT_ID = ?  ";
        }

        // For LST also sort by distribution point, product, size, finishing method and delivery date
        sqlStatement += " ORDER BY 2, 5 ";
        // ORDER BY uses column positions of the union result. Adding a select column before them
        // changes what is sorted.
        if (isLST) {
          sqlStatement += ", 30, 7, 10, 13, 29 ";
        }

        // Closes the first query's statement before the variable is reused. The finally block only
        // closes the last one.
        DbUtils.close(stmt);
	stmt = con.prepareStatement(sqlStatement);

	// Values bound: size star for column 54, the four CASE values if computed, route control, size
	// star, optional stop and distribution point, then the second branch's route control, size
	// star and optional pair. Flags off with no stop gives five values; flags on with a stop gives
	// thirteen.
	index = 1;
        stmt.setLong(index++, sizeStarID);
        if(isLST||isSOILCOUNTINSTREVENEXCH){
         // inventory billing
         stmt.setInt(index++, 3);
         stmt.setLong(index++, sizeStarID);

         stmt.setInt(index++, 1);
         stmt.setLong(index++, sizeStarID);
        }
        stmt.setLong(index++, routeControl.getID());
        stmt.setLong(index++, sizeStarID);
        if (stop_id != -1) {
            stmt.setLong(index++, stop_id);
            stmt.setLong(index++, distributionPoint_id);
        }

        // Bindings of the part without plpc records
        stmt.setLong(index++, routeControl.getID());
        stmt.setLong(index++, sizeStarID);
        if (stop_id != -1) {
            stmt.setLong(index++, stop_id);
            stmt.setLong(index++, distributionPoint_id);
        }


        rs = stmt.executeQuery();

	while (rs.next()) {

            // Packing note rows get id -1. The line id is kept in the per-delivery-scheme id
            // field, and mixArrayLists may later overwrite the id with a matched
            // straight-even-return id.
            DeliveryOrPickUp deliveryOrPickUp = new DeliveryOrPickUp(-1);
            deliveryOrPickUp.setOrigin("PNL");
            // Remember the packing note line id
            deliveryOrPickUp.setPackingNotePerDelSchemeID(rs.getLong(1));
           Stop stop = new Stop(rs.getLong(3));
           stop.setStopNumber(rs.getInt(2));

           Customer customer = new Customer(rs.getLong(4));
           customer.setNumber(rs.getLong(5));
           customer.setName(rs.getString(6));
           stop.setCustomer(customer);
           deliveryOrPickUp.setStop(stop);

            deliveryOrPickUp.setProduct(new Product(rs.getLong(7)));
            deliveryOrPickUp.getProduct().setCode(rs.getString(8));
            deliveryOrPickUp.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(9)));

            deliveryOrPickUp.setSizeDefinition(new SizeDefinition(rs.getLong(10)));
            deliveryOrPickUp.getSizeDefinition().setCode(rs.getString(11));
            deliveryOrPickUp.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(12)));

            deliveryOrPickUp.setFinishingMethod(new FinishingMethod(rs.getLong(13)));
            deliveryOrPickUp.getFinishingMethod().setCode(rs.getString(14));
            deliveryOrPickUp.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(15)));

            // A per-scheme row (non-NULL and positive scheme id) uses the scheme quantities in
            // columns 18 and 19. Otherwise the line totals apply: column 20 as delivered, column
            // 21 as to be delivered.
            long deliverySchemeID = rs.getLong(16);
            if (!rs.wasNull() && deliverySchemeID > 0) {

                deliveryOrPickUp.setDeliveryScheme(new DeliveryScheme(deliverySchemeID));
                deliveryOrPickUp.getDeliveryScheme().setCode(rs.getString(17));
                // The delivery scheme description is column 28 in this query.
                deliveryOrPickUp.getDeliveryScheme().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(28)));
                deliveryOrPickUp.setQtyToBeDelivered(rs.getInt(18));
                deliveryOrPickUp.setQtyDelivered(rs.getInt(19));

            } else {
                deliveryOrPickUp.setDeliveryScheme(null);
                deliveryOrPickUp.setQtyDelivered(rs.getInt(20));
                deliveryOrPickUp.setQtyToBeDelivered(rs.getInt(21));
            }

            // process business unit id from the packing note
            deliveryOrPickUp.setProcessBusinessUnit(new BusinessUnit(rs.getLong(24)));

            // Set the packing note line to also show whether it is invoiced

            PackingNoteLine pnl = new PackingNoteLine(deliveryOrPickUp.getPackingNotePerDelSchemeID());
            PackingNote pn = new PackingNote(rs.getLong(23));
            pn.setNoteNumber(rs.getLong(22));

            long ihID = rs.getLong(25);

            if (rs.wasNull()) {
                pnl.setInvoiceHeader(null);
            } else {
                pnl.setInvoiceHeader(new InvoiceHeader(ihID));
                pnl.getInvoiceHeader().setStatus(new Status(rs.getLong(27)));
            }

            pn.setStatus(new Status(rs.getLong(26)));
            pn.setDeliveryDate(rs.getDate(29));
            // Line timestamp and user are columns 37 and 38. The packing note's own are columns 48
            // and 49.
            pnl.setTimestamp(rs.getTimestamp(37));
            pnl.setSystemUserID(rs.getLong(38));
            pn.setTimestamp(rs.getTimestamp(48));
            pn.setSystemUserID(rs.getLong(49));
            // packing note line custom info
            pnl.setCustomDesc(rs.getString(51));
            pnl.setCustomCode(rs.getString(52));
            pnl.setLocation(rs.getString(53));

            pnl.setPackingNote(pn);

            deliveryOrPickUp.setDistributionPoint(new DistributionPoint(rs.getLong(30)));
            deliveryOrPickUp.getDistributionPoint().setDistributionPointNumber(rs.getLong(31));
            deliveryOrPickUp.getDistributionPoint().setDescription(rs.getString(32));
            deliveryOrPickUp.getDistributionPoint().setDepartment(new Department(rs.getLong(33)));
            deliveryOrPickUp.getDistributionPoint().getDepartment().setNumber(rs.getLong(34));
            deliveryOrPickUp.getDistributionPoint().getDepartment().setDescription(rs.getString(35));

            deliveryOrPickUp.setPackingNoteLine(pnl);

            java.sql.Date custInactiveDate = rs.getDate(36);
            if (!rs.wasNull())
                deliveryOrPickUp.getStop().getCustomer().setDateInactive(custInactiveDate);

            // The line's timestamp becomes the row's timestamp, which mixArrayLists later compares
            // with straight-even-return timestamps.
            deliveryOrPickUp.setTimestamp(rs.getTimestamp(37));
            deliveryOrPickUp.setSystemUserID(rs.getLong(38));

            // Always NULL in the second union branch, so those rows end up with plpc null.
            ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(39));
            if (rs.wasNull()) {
                plpc = null;
            } else {

                deliveryOrPickUp.setSoilCountMethod(rs.getInt(40));

                plpc.setBillingMethod(rs.getInt(41));

                plpc.setChargeWashesOnlyForCOG(rs.getInt(42));

                deliveryOrPickUp.getProduct().setTypeOfMerchandise(rs.getInt(43));

                // inventory billing
                plpc.setInventoryBillingType(rs.getInt(47));
                
                String strEvEx = rs.getString(50);
                if (rs.wasNull() || (strEvEx == null) || strEvEx.trim().equals(""))
                  strEvEx = "N";

                plpc.setStraightEvenExchange(strEvEx.equals("Y"));
                plpc.setCustomDescription(rs.getString(51));
                plpc.setCustomCode(rs.getString(52));

                // Here the fixed quantity arrives as a number in column 54 and is not parsed from
                // text as in the first query.
                plpc.setFixedQuantity(rs.getInt(54));

            }
            // inventory billing
            if (isLST||isSOILCOUNTINSTREVENEXCH){
               // Read whether or not a product list row exists. Rows from the second branch get
               // -999.
               deliveryOrPickUp.setCirculatingInventory(rs.getInt(55));
            }
            deliveryOrPickUp.setPlpc(plpc);

            // customer visit address information
            deliveryOrPickUp.getStop().getCustomer().setVisitAddress(new Address(rs.getLong(44)));
            deliveryOrPickUp.getStop().getCustomer().getVisitAddress().setStreet(rs.getString(45));
            deliveryOrPickUp.getStop().getCustomer().getVisitAddress().setCity(rs.getString(46));

                // Set the delivery scheme to display field
            deliveryOrPickUp.setDeliverySchemeToDisplay(deliveryOrPickUp.getDeliveryScheme());
            if (deliveryOrPickUp.getDeliveryScheme() == null) {
                // Uses the packing note delivery date where the first query used the pick-up date.
                deliveryOrPickUp.setDeliverySchemeToDisplay(
                    pdSoilCountLine.getDeliverySchemeForSoilCountLine(
                        pn.getDeliveryDate(),
                        deliveryOrPickUp.getDistributionPoint().getID(),
                        deliveryOrPickUp.getProduct().getID(),
                        deliveryOrPickUp.getSizeDefinition().getID(),
                        deliveryOrPickUp.getFinishingMethod().getID()));
            }

            // Columns 56 to 58 mirror columns 48 to 50 of the first query.
            long reasonCodeID = rs.getLong(56);            
            if(!rs.wasNull())
                deliveryOrPickUp.getStop().setReasonCode(new ReasonCode(reasonCodeID));
            // Added to always fill it and display it correctly
            deliveryOrPickUp.getStop().getCustomer().getVisitAddress().setStreet2(rs.getString(57));

            // Added also the extra name1 of the customer to display
            // such information directly in masterdata of RouteAssets
            deliveryOrPickUp.getStop().getCustomer().setExtraname1(rs.getString(58));

	 	    aPackingNoteLinePerDelScheme.add(deliveryOrPickUp);
	}

       // Now mix the two results
       return mixArrayLists(aStraightEvenReturn, aPackingNoteLinePerDelScheme);

       } catch (RuntimeException e) {

          // Runtime exceptions skip the handler and are rethrown. The finally block still closes
          // the last statement.
          throw e;

       }
       catch (Exception e) {
          ExceptionHandlerServer.handle(e);

            } finally {
              DbUtils.close(rs, stmt);
            }

    // Reached only after a handled checked exception. The list is empty.
    return aTotal;
}

/**
 * Merges the two lists. Each packing note row absorbs every straight-even-return row equal to it
 * under DeliveryOrPickUp.equals: their quantities are added and they are linked and removed.
 * Remaining straight-even-return rows are then emitted once per equal group, summing that group's
 * quantities. The straight-even-return list is emptied or reduced as a side effect.
 */
protected ArrayList mixArrayLists(ArrayList aStraightEvenReturn, ArrayList aPackingNoteLinePerDelScheme) {
  ArrayList aTotal = new ArrayList();
  // Now mix the two results
        Iterator it = aPackingNoteLinePerDelScheme.iterator();
        while (it.hasNext()) {

            DeliveryOrPickUp recordPNLPDS = (DeliveryOrPickUp)it.next();

            // Repeats until no equal row remains. Each pass removes one row, so the loop ends.
            while (aStraightEvenReturn.contains(recordPNLPDS)) {
                int indexOf = aStraightEvenReturn.indexOf(recordPNLPDS);
                DeliveryOrPickUp recordSER = (DeliveryOrPickUp)aStraightEvenReturn.get(indexOf);

              // Example: a packing note row holding 0 meets two straight-even-return rows
              // expecting 5 and 3 and returning 2 and 1. It ends with 8 expected and 3 returned,
              // and both rows are linked.
              recordPNLPDS.setQtyExpected(recordPNLPDS.getQtyExpected() + recordSER.getQtyExpected());
              recordPNLPDS.setQtyReturned(recordPNLPDS.getQtyReturned() + recordSER.getQtyReturned());

              // Link the STR EVEN RETURN record to this record
              recordPNLPDS.addLinkedStrEvenReturnRecord(recordSER);

              recordPNLPDS.appendOrigin("SER");

                    // The merged row takes the id of the last straight-even-return row absorbed.
                    recordPNLPDS.setID(recordSER.getID());

                    // Keep the later timestamp
                    if(ABSUtil.compareTimestamps(recordPNLPDS.getTimestamp(), recordSER.getTimestamp(), false) < 0) {
                      recordPNLPDS.setTimestamp(recordSER.getTimestamp());
                      recordPNLPDS.setSystemUserID(recordSER.getSystemUserID());
                    }

                    // remove the star exch.
                	aStraightEvenReturn.remove(indexOf);
            }
            // Every packing note row is emitted exactly once, matched or not.
            aTotal.add(recordPNLPDS);
        }

        // SER records not linked to a PNLPDS record
        it = aStraightEvenReturn.iterator();
        while (it.hasNext()) {
            DeliveryOrPickUp recordSER = (DeliveryOrPickUp)it.next();
            // Skips a row equal to one already emitted. Its quantities were added to that entry by
            // the inner loop below.
            if (aTotal.contains(recordSER))
                continue;
            // A row without a packing note line has nothing delivered or to deliver.
            recordSER.setQtyDelivered(0);
            recordSER.setQtyToBeDelivered(0);
            it.remove();

            // Linked to itself so that updateAllDeliveriesAndPickUps finds it among the linked
            // records.
            recordSER.addLinkedStrEvenReturnRecord(recordSER);

            Iterator it2 = aStraightEvenReturn.iterator();
            while (it2.hasNext()) {
              DeliveryOrPickUp recordSER2 = (DeliveryOrPickUp)it2.next();
              // The id test keeps the row from adding itself twice. Example: rows with ids 1 and
              // 2, expecting 5 and 3, give one entry with id 1 expecting 8, linked to both.
              if (recordSER2.equals(recordSER) && recordSER2.getID() != recordSER.getID()) {
                recordSER.setQtyExpected(recordSER.getQtyExpected() + recordSER2.getQtyExpected());
                recordSER.setQtyReturned(recordSER.getQtyReturned() + recordSER2.getQtyReturned());
                recordSER.addLinkedStrEvenReturnRecord(recordSER2);

              }
            }
            aTotal.add(recordSER);
        }

  return aTotal;
}

    /**
* Soil count lines should also be displayed. Nothing is updated here.
*/
@Override
public ArrayList mixArrayListsSC(ArrayList deliveryAndPickUps, ArrayList soilCounts) {

	// Read again the returned collection in order to fill in the displayed fields
	ArrayList aTotal = new ArrayList();
	// Attaches soil count lines to the deliveries and pick-ups. Each entry takes the first line,
	// across all soil counts, with the same product, size, finishing method, stop number,
	// distribution point and delivery scheme code, where two missing schemes also match. Matched
	// lines are removed through the line iterator. Lines still left afterwards become new entries.
	// The result keeps input order, then unmatched lines.
	Iterator it = deliveryAndPickUps.iterator();

	while (it.hasNext()) {

		DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp)it.next();

		Iterator itSC = soilCounts.iterator();
		// The flag stops both inner loops, so an entry takes at most one line.
		boolean foundMatchingSCL = false;

		while (itSC.hasNext() && !foundMatchingSCL) {

			SoilCount soilCount = (SoilCount) itSC.next();
            Iterator itSCL = soilCount.getAllSoilLines().iterator();

                while (itSCL.hasNext() && !foundMatchingSCL) {

                    SoilCountLine soilCountLine = (SoilCountLine) itSCL.next();

                    // The stop is compared by stop number, not by id. The delivery scheme is
                    // compared by code.
                    foundMatchingSCL = deliveryOrPickUp.getProduct().equals(soilCountLine.getProduct()) &&
                                       deliveryOrPickUp.getSizeDefinition().equals(soilCountLine.getSizeDefinition()) &&
                                       deliveryOrPickUp.getFinishingMethod().equals(soilCountLine.getFinishingMethod()) &&
                                       deliveryOrPickUp.getStop().getStopNumber() == soilCount.getStop().getStopNumber() &&
                                       deliveryOrPickUp.getDistributionPoint().equals(soilCount.getDistributionPoint()) &&
                                       // the delivery scheme must match as well
                                       ((deliveryOrPickUp.getDeliveryScheme() == null && soilCountLine.getDeliveryScheme() == null) ||
                                        (deliveryOrPickUp.getDeliveryScheme() != null && soilCountLine.getDeliveryScheme() != null &&
                                        deliveryOrPickUp.getDeliveryScheme().getCode().equals(soilCountLine.getDeliveryScheme().getCode())));

                    if (foundMatchingSCL) {
                        soilCountLine.setSoilCount(soilCount);
                        deliveryOrPickUp.setSoilCountLine(soilCountLine);
                        // The soil count line's circulating inventory replaces the value the query
                        // computed.
                        deliveryOrPickUp.setCirculatingInventory(soilCountLine.getCirculatingInventory());
                        // Show also the soil count method here
                        if (soilCountLine.getPlpc() != null) {
                            deliveryOrPickUp.setSoilCountMethod(soilCountLine.getPlpc().getSoilCountMethod());
                        }

                        // Keeps a scheme to display that was already chosen, and fills one in only
                        // when it is missing.
                        if (deliveryOrPickUp.getDeliverySchemeToDisplay() == null) {
                            deliveryOrPickUp.setDeliverySchemeToDisplay(soilCountLine.getDeliverySchemeToDisplay());
                        }

                        deliveryOrPickUp.appendOrigin("SCL");

				          	// Keep the later timestamp
					          if(ABSUtil.compareTimestamps(deliveryOrPickUp.getTimestamp(), soilCountLine.getTimestamp(), false) < 0) {
						          deliveryOrPickUp.setTimestamp(soilCountLine.getTimestamp());
						          deliveryOrPickUp.setSystemUserID(soilCountLine.getSystemUserID());
					          }

                        // Removing the line means no later entry can match it. When
                        // getAllSoilLines returns the soil count's own list, it also keeps the
                        // second phase from adding it again.
                        itSCL.remove();
                    }
                }
          }

          aTotal.add(deliveryOrPickUp);
	}

    // Further fill it up with the soil count lines not matched to a delivery
    Iterator itSC = soilCounts.iterator();

    while (itSC.hasNext()) {

        // Second phase: every line still listed becomes an entry of its own.
        SoilCount soilCount = (SoilCount) itSC.next();
        Iterator itSCL = soilCount.getAllSoilLines().iterator();

		  while (itSCL.hasNext()) {

            SoilCountLine soilCountLine = (SoilCountLine) itSCL.next();
    		soilCountLine.setSoilCount(soilCount);

    		DeliveryOrPickUp deliveryOrPickUp = new DeliveryOrPickUp();

                // Further fill up the soil count line information
                deliveryOrPickUp.setDeliveryScheme(soilCountLine.getDeliveryScheme());
                // Set the delivery scheme to display field
                deliveryOrPickUp.setDeliverySchemeToDisplay(soilCountLine.getDeliverySchemeToDisplay());

                deliveryOrPickUp.setDistributionPoint(soilCount.getDistributionPoint());

		    	// Entries for soil count lines alone carry id -1 and no packing note line.
		    	deliveryOrPickUp.setID(-1);
		        deliveryOrPickUp.setPackingNoteLine(null);
            deliveryOrPickUp.setPackingNotePerDelSchemeID(-1);

                deliveryOrPickUp.setProduct(soilCountLine.getProduct());
                deliveryOrPickUp.setSizeDefinition(soilCountLine.getSizeDefinition());
                deliveryOrPickUp.setFinishingMethod(soilCountLine.getFinishingMethod());
                deliveryOrPickUp.setSoilCountLine(soilCountLine);
                deliveryOrPickUp.setStop(soilCount.getStop());
        		deliveryOrPickUp.setCirculatingInventory(soilCountLine.getCirculatingInventory());
                deliveryOrPickUp.setSystemUserID(soilCountLine.getSystemUserID());
                deliveryOrPickUp.setTimestamp(soilCountLine.getTimestamp());

                if (soilCountLine.getPlpc() != null) {
                    deliveryOrPickUp.setPlpc(soilCountLine.getPlpc());
                    deliveryOrPickUp.setSoilCountMethod(soilCountLine.getPlpc().getSoilCountMethod());
                }

                deliveryOrPickUp.setOrigin("SCL");

            aTotal.add(deliveryOrPickUp);
        }

    }

    return aTotal;
}


/**
 * Writes the edited list back in two passes. The first stores delivered quantities of packing-note
 * rows flagged 'U'. The second groups equal rows and stores their summed returned quantity on the
 * straight-even-return rows, or inserts a new one for a row flagged 'I'. The second pass consumes
 * the caller's list: it is empty on success and partly consumed after a handled error.
 */
@Override
public void updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps)
  throws ServerArchipelException {

  	AscPickUpDateComparator ascPickUpDateComparator = new AscPickUpDateComparator();

    Connection con = Transaction.getConnection();
    PreparedStatement stmtPNLPDS = null;
    PreparedStatement stmtSER = null;
    PreparedStatement stmtPNL = null;
    boolean finished;

    try  {

        String sqlStatement = "UPDATE PACKINGNOTELINEPERDELSCHEME SET DELIVEREDQTY = ?, "
                              +"TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PACKINGNOTELINE_ID = ? AND DELIVERYSCHEME_ID = ? ";

        stmtPNLPDS = con.prepareStatement(sqlStatement);

        sqlStatement = "UPDATE STRAIGHTEVENRETURN SET QTYRETURNED = ?, "
                              +"TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE STRAIGHTEVENRETURN_ID = ? ";

        stmtSER = con.prepareStatement(sqlStatement);

        // Recomputes the line's delivered amount as the sum over all its delivery schemes, with 0
        // when there are none. The line total therefore follows each scheme update.
        sqlStatement = "UPDATE PACKINGNOTELINE SET DELIVEREDAMOUNT = coalesce((SELECT SUM(A.DELIVEREDQTY) FROM PACKINGNOTELINEPERDELSCHEME A WHERE A.PACKINGNOTELINE_ID = PACKINGNOTELINE.PACKINGNOTELINE_ID), 0), TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PACKINGNOTELINE_ID = ?";

        stmtPNL = con.prepareStatement(sqlStatement);

        Iterator it = allDeliveriesAndPickUps.iterator();

        while (it.hasNext()) {
            DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp)it.next();

			// A row flagged 'U' here must carry a packing note line and a delivery scheme, since
			// both ids are bound.
			if (deliveryOrPickUp.getDbFlagPNLPDS() == 'U') {
                stmtPNLPDS.setInt(1, deliveryOrPickUp.getQtyDelivered());
                stmtPNLPDS.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                stmtPNLPDS.setLong(3, getSysUserID());
                stmtPNLPDS.setLong(4, deliveryOrPickUp.getPackingNoteLine().getID());
                stmtPNLPDS.setLong(5, deliveryOrPickUp.getDeliveryScheme().getID());
                stmtPNLPDS.execute();

                stmtPNL.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
                stmtPNL.setLong(2, getSysUserID());
                stmtPNL.setLong(3, deliveryOrPickUp.getPackingNoteLine().getID());
                stmtPNL.execute();
            }
        }

        finished = allDeliveriesAndPickUps.isEmpty();
        it = allDeliveriesAndPickUps.iterator();

        // This loop always reads element 0 and strips out every row equal to it. It is therefore
        // skipped when the list is empty on entry.
        while (!finished) {

            DeliveryOrPickUp recordSER = (DeliveryOrPickUp) allDeliveriesAndPickUps.get(0);

            // Rows flagged neither 'U' nor 'I' are dropped without writing.
            if (recordSER.getDbFlag() != 'U' && recordSER.getDbFlag() != 'I') {
                allDeliveriesAndPickUps.remove(0);
                finished = allDeliveriesAndPickUps.size() <= 0 ? true : false;
                continue;
            }

            int totalQTYReturned = 0;

            DeliveryOrPickUp recordSER_ToUpdate = null;

        // Get total of qty returned for multiple star exchange records
            Iterator it2 = allDeliveriesAndPickUps.iterator();
            // Removes every row equal to the head, including the head itself, so each pass shrinks
            // the list.
            while (it2.hasNext()) {
                DeliveryOrPickUp recordSER2 = (DeliveryOrPickUp) it2.next();
                if (recordSER2.equals(recordSER)) {
                    totalQTYReturned += recordSER2.getQtyReturned();

                    // If several equal rows are flagged 'U', the last one seen supplies the
                    // records to update.
                    if (recordSER2.getDbFlag() == 'U')
                        recordSER_ToUpdate = recordSER2;

                    it2.remove();
                }
            }

            // With multiple straight even returns, spread the returned quantity
            // over them in pick up date order
            if (recordSER_ToUpdate != null) {
                ArrayList allLinkedSERRecords = recordSER_ToUpdate.getLinkedStrEvenReturnRecords();
                // Example: linked records expecting 5 and 4, ordered by pick-up date, with 7
                // returned in total. The first gets min(7,5)=5, leaving 2, and the last gets 2.
                // With 12 in total the last gets 7, more than it expects, because the last record
                // takes the remainder floored at 0.
                if (allLinkedSERRecords != null && allLinkedSERRecords.size() > 1) {
                  Collections.sort(allLinkedSERRecords, ascPickUpDateComparator);

                  for (int i = 0; i < allLinkedSERRecords.size(); i++) {
                        LinkedStrEvenReturn linkedSER = (LinkedStrEvenReturn) allLinkedSERRecords.get(i);

                        // An earlier record never receives more than it expects. The last record
                        // instead receives all that remains.
                        int qtyReturnedNow = Math.min(totalQTYReturned, linkedSER.getQtyExpected());
                        // Only update when the returned quantity changed
                        if ((i == allLinkedSERRecords.size() - 1 ? Math.max(totalQTYReturned, 0) : qtyReturnedNow) != linkedSER.getQtyReturned()) {
                            // The last record takes the remainder
                            stmtSER.setInt(1, i == allLinkedSERRecords.size() - 1 ? Math.max(totalQTYReturned, 0) : qtyReturnedNow);
                            stmtSER.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                            stmtSER.setLong(3, getSysUserID());
                            stmtSER.setLong(4, linkedSER.getStraightEvenReturnID());
                            stmtSER.execute();
                        }
                        totalQTYReturned -= qtyReturnedNow;
                    }
                } else {
                    // With at most one linked record, the whole total goes to the row's own id.
                    stmtSER.setInt(1, totalQTYReturned);
                    stmtSER.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                    stmtSER.setLong(3, getSysUserID());
                    stmtSER.setLong(4, recordSER_ToUpdate.getID());
                    stmtSER.execute();
                }
            } else if (recordSER.getDbFlag() == 'I' && (recordSER.getQtyDelivered() > 0 || recordSER.getQtyReturned() > 0)){

                    // Create a record in the straight even return table
                    StraightEvenReturn straightEvenReturn = recordSER.createPastStraightEvenReturn();
                    // set status to outstanding
                    straightEvenReturn.setStatus(new Status(AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale())));
                    // pick up date is the routecontrol one
                    straightEvenReturn.setPickUpDate(routeControl.getDrivingDate());
                    // The quantity test above looks at the head row's own quantities, but the
                    // stored quantity is the total of its equal group.
                    straightEvenReturn.setQtyReturned(totalQTYReturned);

                  try {
                    // On a unique-constraint clash, the existing row with the same key is found by
                    // getUnique and overwritten through storeInfo.
                    this.create(straightEvenReturn, false);
                  } catch (UniqueConstrainedException uce) {
                        // The record already exists, update it instead
                        straightEvenReturn.setID(getUnique(straightEvenReturn));

                        this.storeInfo(straightEvenReturn);

                  }
                }

                // The loop ends once every row has been consumed.
                finished = allDeliveriesAndPickUps.size() <= 0 ? true : false;
            }


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
          // All three statements are closed, including after an error.
          try {
              if (stmtPNLPDS != null)
                  stmtPNLPDS.close();

              if (stmtSER != null)
                  stmtSER.close();

              if (stmtPNL != null)
                  stmtPNL.close();
          } catch (Exception e) {
                  ExceptionHandlerServer.handle(e);
          }
        }

}

/**
 * Sets each packing note line flagged 'U' to the row's delivered quantity as given. Unlike
 * updateAllDeliveriesAndPickUps, nothing is summed over delivery schemes, and the list is left as
 * it is.
 */
@Override
public void updateAllPNLs(ArrayList allDeliveriesAndPickUps)
  throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmtPNL = null;

    try  {


        String sqlStatement = "UPDATE PACKINGNOTELINE SET DELIVEREDAMOUNT = ?, "
                              +"TIMESTAMP = ?, SYSTEMUSER_ID = ? WHERE PACKINGNOTELINE_ID = ?";

        stmtPNL = con.prepareStatement(sqlStatement);

        Iterator it = allDeliveriesAndPickUps.iterator();

        while (it.hasNext()) {
            DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp)it.next();

			if (deliveryOrPickUp.getDbFlagPNLPDS() == 'U') {
                stmtPNL.setInt(1, deliveryOrPickUp.getQtyDelivered());
                stmtPNL.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                stmtPNL.setLong(3, getSysUserID());
                stmtPNL.setLong(4, deliveryOrPickUp.getPackingNoteLine().getID());

                stmtPNL.execute();
            }
        }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
          try {

              if (stmtPNL != null)
                  stmtPNL.close();
          } catch (Exception e) {
                  ExceptionHandlerServer.handle(e);
          }
        }

}

/**
 * Maps the three sortable or filterable property names to columns of getCollection's query, which
 * uses the aliases A and STATUS. "code" means the status code. Any other name throws
 * IllegalArgumentException.
 */
@Override
public String getDBColumnByProperty(String property) {
    if (property.equals("distributionPoint")){
        return "A.DISTRIBUTIONPOINT_ID";
    }else if(property.equals("pickUpDate")){
        return "A.PICKUPDATE";
    }else if(property.equals("code")){
        return "STATUS.CODE";
    }else
        throw new IllegalArgumentException("Wrong property : " + property);
}

/**
 * Only reads: returns the id and pick-up date of records with the given "SR" status code and a
 * pick-up date in the inclusive range, ordered by pick-up date. Each number range applies only
 * when both of its bounds differ from -1.
 */
@Override
public ArrayList cleanUpPickUpQuantities(java.sql.Date fromPickUpDate, java.sql.Date toPickUpDate, long minCustomerNo, long maxCustomerNo,
        long minDepartmentNo, long maxDepartmentNo, long minDistributionPointNo, long maxDistributionPointNo, String statusCode)
  throws ServerArchipelException {

    ArrayList data = new ArrayList();

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean filterDIP, filterDEP, filterCUST;
    // Resolved outside the try, so a failure here is not handled by this method.
    long statusID = AppServer.getInstance().getStatusID("SR", statusCode, getSession().getLocale());

    try  {
        String sqlStatement = "SELECT S.STRAIGHTEVENRETURN_ID, S.PICKUPDATE  "
                                    + "FROM STRAIGHTEVENRETURN S ";

            // If some filtering references
        filterDIP = (minDistributionPointNo != -1 && maxDistributionPointNo != -1);
        filterDEP = (minDepartmentNo != -1 && maxDepartmentNo != -1);
        filterCUST = (minCustomerNo != -1 && maxCustomerNo != -1);

            // Joins are added only as needed. A customer range alone adds DISTRIBUTIONPOINT,
            // DEPARTMENT and CUSTOMER and binds status, from, to, minimum and maximum customer
            // number.
            if (filterDIP || filterDEP || filterCUST)
                sqlStatement += ", DISTRIBUTIONPOINT DP";
            if (filterDEP || filterCUST)
                sqlStatement += ", DEPARTMENT D";
            if (filterCUST)
                sqlStatement += ", CUSTOMER C ";

            sqlStatement += " WHERE S.STATUS_ID = ? and S.PICKUPDATE >= ? and S.PICKUPDATE <= ? ";

            if (filterDIP || filterDEP || filterCUST)
                sqlStatement += " and S.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID ";

            if (filterDIP)
                sqlStatement += " and DP.DISTRIBUTIONPOINTNUMBER >= ? AND DP.DISTRIBUTIONPOINTNUMBER <= ? ";
            if (filterDEP || filterCUST)
                sqlStatement += " and DP.DEPARTMENT_ID = D.DEPARTMENT_ID ";
            if (filterDEP)
                sqlStatement += " and D.DEPARTMENTNUMBER >= ? AND D.DEPARTMENTNUMBER <= ? ";
            if (filterCUST)
                sqlStatement += " and D.CUSTOMER_ID = C.CUSTOMER_ID  and C.CUSTOMERNUMBER >= ? AND C.CUSTOMERNUMBER <= ? ";
                sqlStatement += " ORDER BY S.PICKUPDATE ";

	    stmt = con.prepareStatement(sqlStatement);

        int i = 1;

		// Bind order matches the order in which the conditions were appended: distribution point,
		// then department, then customer.
		stmt.setLong(i++, statusID);
        stmt.setDate(i++, fromPickUpDate);
        stmt.setDate(i++, toPickUpDate);

            if (filterDIP) {
                stmt.setLong(i++, minDistributionPointNo);
                stmt.setLong(i++, maxDistributionPointNo);
            }
            if (filterDEP) {
                stmt.setLong(i++, minDepartmentNo);
                stmt.setLong(i++, maxDepartmentNo);
            }
            if (filterCUST) {
                stmt.setLong(i++, minCustomerNo);
                stmt.setLong(i++, maxCustomerNo);
            }

        rs = stmt.executeQuery();

	    while (rs.next()) {
            StraightEvenReturn straightEvenReturn = new StraightEvenReturn(rs.getLong(1));
            straightEvenReturn.setPickUpDate(rs.getDate(2));
            data.add(straightEvenReturn);
        }

	} catch (Exception e) {
			    ExceptionHandlerServer.handle(e);

	} finally {
	    DbUtils.close(rs, stmt);
	}

    return data;
}

/**
 * Tells whether the customer has any outstanding record, reached through distribution point and
 * department. COUNT always yields one row. The method returns false after a handled error.
 */
@Override
public boolean existsOutstandingStraightEvenReturns(long customerID) throws ServerArchipelException
{

	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select count(*) from STRAIGHTEVENRETURN ST, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
                            +"where ST.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ? and ST.STATUS_ID = ? ";

	     stmt = con.prepareStatement(sqlStatement);

	     stmt.setLong(1, customerID);
	     stmt.setLong(2, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));

	    rs = stmt.executeQuery();

                if (!rs.next())
                    throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));

		return rs.getInt(1) != 0 ? true : false;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		} finally {
	    DbUtils.close(rs, stmt);
	}

    return false;
}

/**
 * Counts outstanding records on stops of the given route stop. The customerID argument is compared
 * with STOP.CUSTOMER_LINK_ID.
 */
@Override
public boolean existsOutstandingStraightEvenReturns(long routeStopID, long customerID) throws ServerArchipelException
{

	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select count(*) from STRAIGHTEVENRETURN ST, STOP "
                            +"where ST.STOP_ID = STOP.STOP_ID and ST.STATUS_ID = ? and STOP.ROUTESTOP_ID = ? and STOP.CUSTOMER_LINK_ID = ? ";

	     stmt = con.prepareStatement(sqlStatement);

	     stmt.setLong(1, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));
	     stmt.setLong(2, routeStopID);
	     stmt.setLong(3, customerID);

	    rs = stmt.executeQuery();

                if (!rs.next())
                    throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));

		return rs.getInt(1) != 0 ? true : false;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		} finally {
	    DbUtils.close(rs, stmt);
	}

    return false;
}

/**
 * Matches outstanding records on the full key apart from pick-up date and packing note line.
 * result stays false after a handled error.
 */
@Override
public boolean existsOutstandingStraightEvenReturns(long businessUnitID, long dipID, long productID,
                                                    long sizeID, long finMethID,
                                                    long deliverySchemeID) throws ServerArchipelException 
{
	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
	boolean result = false;

    try {
      String sqlStatement = "select count(s.straightevenreturn_id) " + 
      						"\tfrom straightevenreturn s " +
      						"\twhere s.status_id = ? and " + 
      						"\t\t\t\ts.processbusinessunit_id = ? and " +
      						"\t\t\t\ts.distributionpoint_id = ? and " +
      						"\t\t\t\ts.product_id = ? and " +
      						"\t\t\t\ts.sizedefinition_id = ? and " +
      						"\t\t\t\ts.finishingmethod_id = ? and " +
      						"\t\t\t\ts.deliveryscheme_id = ?";

	     stmt = con.prepareStatement(sqlStatement);

	     stmt.setLong(1, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));
	     stmt.setLong(2, businessUnitID);
	     stmt.setLong(3, dipID);
	     stmt.setLong(4, productID);
	     stmt.setLong(5, sizeID);
	     stmt.setLong(6, finMethID);
	     stmt.setLong(7, deliverySchemeID);

	    rs = stmt.executeQuery();

                if (!rs.next())
                    throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));

		result = rs.getInt(1) != 0 ? true : false;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		} finally {
	    DbUtils.close(rs, stmt);
	}

    return result;

}

/**
 * Orders linked records by ascending pick-up date. Equal dates compare as 0, and Collections.sort
 * is stable, so such records keep their order. A null pick-up date throws.
 */
protected static class AscPickUpDateComparator implements Comparator {
    
    @Override
    public int compare(Object o1, Object o2) {
        LinkedStrEvenReturn ser1 = (LinkedStrEvenReturn)o1;
        LinkedStrEvenReturn ser2 = (LinkedStrEvenReturn)o2;
        if(ser1.getPickUpDate().before(ser2.getPickUpDate())){
            return -1;
        }else if(ser1.getPickUpDate().after(ser2.getPickUpDate())){
            return 1;
        }else{
            return 0;
        }
    }
}

/**
 * Moves every record from the old stop to the new one, whatever its status, stamping user and
 * time.
 */
@Override
public void updateRecordsForMoveStop(long oldStopID, long newStopID) 
  throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try  {

                String sqlStatement = "update straightevenreturn set stop_id = ?,"
                                      +"systemuser_id = ?, timestamp = ? where stop_id = ? ";

                stmt = con.prepareStatement(sqlStatement);

                // Set new stop id
                stmt.setLong(1, newStopID);

                stmt.setLong(2, getSession().getSysUserProfile().getID());
                // Set timestamp to now
                stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));

                stmt.setLong(4, oldStopID);

            stmt.executeUpdate();

        } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
        } finally {
                try {
                DbUtils.close(stmt);
                } catch (Exception sqle) {
                    ExceptionHandlerServer.handle(sqle);
                }
        }
}

/**
 * Wraps the single stop so both overloads share one statement.
 */
@Override
public void updateRecordsForCancelStop(long stopID) 
  throws ServerArchipelException {
    ArrayList stopList = new ArrayList();
    stopList.add(new Stop(stopID));
    updateRecordsForCancelStop(stopList);
}

/**
 * Detaches every record on any of the listed stops. A null or empty list returns before any SQL
 * runs, which also avoids an empty IN list.
 */
@Override
public void updateRecordsForCancelStop(ArrayList stopList) throws ServerArchipelException {
    if(stopList==null||stopList.size()==0){
        return;
    }

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try  {
        String sqlStatement = "update straightevenreturn set stop_id = null,"
                    +"systemuser_id = ?, timestamp = ? where stop_id in ("
                    + getParams(stopList.size()) + ")";

      stmt = con.prepareStatement(sqlStatement);

      // Set systemuser_id value
      stmt.setLong(1, getSession().getSysUserProfile().getID());
      // Set timestamp to now
      stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));

      // The stop ids follow the two SET values, so with three stops they fill placeholders 3, 4
      // and 5.
      for(int i=0; i<stopList.size(); i++ ){
          stmt.setLong(i + 3, ((Stop)stopList.get(i)).getID());
      }

      stmt.executeUpdate();

    } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
    } finally {
        try {
			DbUtils.close(stmt);
		} catch (Exception sqle) {
			ExceptionHandlerServer.handle(sqle);
		}
    }

}

private static String getLockAndGetUpdateInfo()
{
  return "select systemuser_id, timestamp from STRAIGHTEVENRETURN where straightevenreturn_id = ? for update";

}

/**
 * First moves the outstanding records on the stop from fromBUID to toBUID, then detaches all
 * outstanding records from the stop, whichever business unit they have. The business unit update
 * must run first because it finds its rows through STOP_ID.
 */
@Override
public void updateRecordsForChangeBU(long stopID, long fromBUID, long toBUID) 
  throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

	long statusIDOutstanding = AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale());

        try  {
        		// update the business unit of the outstanding records attached to the stop
                String sqlStatement = "update STRAIGHTEVENRETURN set " +
                		"PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                		"where STOP_ID = ? and STATUS_ID = ? and PROCESSBUSINESSUNIT_ID = ? ";

                stmt = con.prepareStatement(sqlStatement);

                int index = 1;

                // Set new bu
                stmt.setLong(index++, toBUID);

                // Set systemuser_id value
                stmt.setLong(index++, getSession().getSysUserProfile().getID());
                // Set timestamp to now
                stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

                stmt.setLong(index++, stopID);
                stmt.setLong(index++, statusIDOutstanding);
                stmt.setLong(index++, fromBUID);

				// Closed before the variable is reused for the detaching update.
				stmt.executeUpdate();
				stmt.close();

                // detach the outstanding records from the stop
                sqlStatement = "update STRAIGHTEVENRETURN set " +
                		"STOP_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                		"where STOP_ID = ? and STATUS_ID = ? ";

                stmt = con.prepareStatement(sqlStatement);

                index = 1;

                // Set systemuser_id value
                stmt.setLong(index++, getSession().getSysUserProfile().getID());
                // Set timestamp to now
                stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

                stmt.setLong(index++, stopID);
                stmt.setLong(index++, statusIDOutstanding);

                stmt.executeUpdate();

        } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
        } finally {
            try {
				DbUtils.close(stmt);
			} catch (Exception sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
        }

}

/**
 * Moves outstanding records with the old delivery scheme to the new scheme and sets their pick-up
 * date. Their old pick-up date plays no part in the match, so every outstanding record on the key
 * moves.
 */
@Override
public void updateOutstandingStraightEvenReturns(long businessUnitID, long dipID,
                                                  long productID, long sizeID, long finMethID, 
                                                  long newDeliverySchemeID, 
                                                  long oldDeliverySchemeID, 
                                                  java.sql.Date pickUpDate) 
  throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      String sqlStatement = "update straightevenreturn " 
                            + "  set deliveryscheme_id = ?, pickupdate = ?, "
                            + "     systemuser_id = ?, timestamp = ? "
                            + "\twhere status_id = ? and "
                            + "\t\t\t\tprocessbusinessunit_id = ? and "
                            + "\t\t\t\tdistributionpoint_id = ? and "
                            + "\t\t\t\tproduct_id = ? and "
                            + "\t\t\t\tsizedefinition_id = ? and "
                            + "\t\t\t\tfinishingmethod_id = ? and "
                            + "\t\t\t\tdeliveryscheme_id = ?";

	     stmt = con.prepareStatement(sqlStatement);

	     stmt.setLong(1, newDeliverySchemeID);
	     stmt.setDate(2, pickUpDate);
             stmt.setLong(3, getSession().getSysUserProfile().getID());
             stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
	     stmt.setLong(5, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));
	     stmt.setLong(6, businessUnitID);
	     stmt.setLong(7, dipID);
	     stmt.setLong(8, productID);
	     stmt.setLong(9, sizeID);
	     stmt.setLong(10, finMethID);
	     stmt.setLong(11, oldDeliverySchemeID);

	     stmt.executeUpdate();

	} catch (Exception e) {

		ExceptionHandlerServer.handle(e);

		} finally {
            DbUtils.close(stmt);
	}
}

/**
 * Tells whether the customer has an outstanding, unattached record in yearly stop that is picked
 * up on or before date, optionally for one delivery point. Unlike updateRecordsForStop there is no
 * plant filter, and the status is bound by id. Returns false after a handled error.
 */
@Override
public boolean existsRecordsInYearlyStop(long customerID, java.sql.Date date, DeliveryPoint deliveryPoint)
  throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

        try  {

            // Look for all straightevenreturn records in yearly stop with the same customer
            // with pickupdate <= the given date and
            // with stop_id = null and status code 10
            String sqlStatement = "select a.straightevenreturn_id from straightevenreturn a, department, distributionpoint " +
                "where a.pickupdate <= ? and nvl(a.stop_id, 0) = 0 and a.distributionpoint_id = distributionpoint.distributionpoint_id and " +
	    "distributionpoint.department_id = department.department_id and " +
                    "department.customer_id = ? and " +
                    "a.status_id = ? and a.inYearlyStop = 'Y' ";
	    if (deliveryPoint != null)
                sqlStatement += " and distributionpoint.deliverypoint_id = " + String.valueOf(deliveryPoint.getID());
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setDate(index++, date);

            stmt.setLong(index++, customerID);

            stmt.setLong(index++, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));

            rs = stmt.executeQuery();

            // True as soon as one row exists. The rows are not counted.
            return rs.next();

          } catch (Exception ex) {
                  ExceptionHandlerServer.handle(ex);
          } finally {
                try {
                    DbUtils.close(stmt);
                    DbUtils.close(rs);
                } catch (Exception sqle) {
                    ExceptionHandlerServer.handle(sqle);
                }
          }

        return false;
  
    }

    /**
     * Sums the expected quantity of outstanding records on the stop for the customer, product and
     * finishing method with a pick-up date on or before invoiceDate. The size filter is dropped
     * when sizeDefID is the size star. SUM over no rows is NULL, which getLong reads as 0.
     */
    @Override
    public long getQtyToPick(long custID, long stopID,
                             long productID, long sizeDefID, long finMethodID,
                             java.sql.Date invoiceDate) 
      throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long qtyExpected = 0;

        long sizeIDStar = -1;

        try {

          long statusIDOutstanding = AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale());

          try {
          // If the size star lookup fails, sizeIDStar stays -1 and the size filter applies to
          // every id except -1.
          sizeIDStar = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");
          } catch (Exception e) {
          }

        String sqlStatement = "select sum(a.qtyExpected) from straightevenreturn a, department d "
                           + ", distributionpoint dp where a.pickupdate <= ? and a.finishingmethod_id = ? and a.status_id = ? and a.product_id = ? "
                           + " and a.stop_id = ? and  a.distributionpoint_id = dp.distributionpoint_id and  dp.department_id = d.department_id"
                           + " and  d.customer_id = ? ";
        if (sizeDefID != sizeIDStar)
              sqlStatement += " and a.sizedefinition_id = ? ";

        stmt = con.prepareStatement(sqlStatement);

        int index = 1;

        stmt.setDate(index++, invoiceDate);

        stmt.setLong(index++, finMethodID);

        stmt.setLong(index++, statusIDOutstanding);

        stmt.setLong(index++, productID);

        stmt.setLong(index++, stopID);

        stmt.setLong(index++, custID);

        if (sizeDefID != sizeIDStar)
            stmt.setLong(index++, sizeDefID);

        rs = stmt.executeQuery();

        if (rs.next()) {
        	qtyExpected = rs.getLong(1);
        }

        } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
                return 0;
        } finally {
                try {
                    DbUtils.close(stmt);
                    DbUtils.close(rs);
                } catch (Exception sqle) {
                    ExceptionHandlerServer.handle(sqle);
                }
        }

        return qtyExpected;
    }

    /**
     * Returns the outstanding records on the stop, in pick-up date order, spreading pickUpQty over
     * them. Each record gets min(expected, remaining) until nothing remains, then the last record
     * is reset to the remaining amount it saw. Example: 10 over records expecting 4, 3 and 5 gives
     * 4, 3, 3. Example: 10 over 4 and 3 gives 4, then 6 on the last record. Either way the total
     * returned equals pickUpQty.
     */
    @Override
    public ArrayList getAllDeliveriesAndPickUpsForRAImport(long custID, long stopID, long productID, long sizeDefID, long finMethodID, java.sql.Date invoiceDate, int pickUpQty)
      throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long sizeIDStar = -1;
        try {
            sizeIDStar = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");
        } catch (Exception e) {
        }

        ArrayList aStraightEvenReturn = new ArrayList();

      try {
            String sqlStatement = "SELECT distinct S.STRAIGHTEVENRETURN_ID, S.FINISHINGMETHOD_ID, S.SIZEDEFINITION_ID, S.DELIVERYSCHEME_ID, "
                             + "S.QTYEXPECTED, S.QTYRETURNED, S.PICKUPDATE, S.PROCESSBUSINESSUNIT_ID,  "
                             + " DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, "
                             + " S.PACKINGNOTELINE_ID "
                             +" FROM STRAIGHTEVENRETURN S,  DEPARTMENT D, DISTRIBUTIONPOINT DP,  DELIVERYSCHEME DS  "
                             + "WHERE "
                             + " S.PICKUPDATE <= ? AND S.STATUS_ID =  "
                             + String.valueOf(AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale())) 
                             + " AND S.PRODUCT_ID = ? "
                             + " AND S.STOP_ID = ? AND  "
                             + "S.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID AND  D.CUSTOMER_ID = ?  ";

        // -1 drops the finishing method filter. -1 or the size star drops the size filter. The
        // bind section below tests the same conditions.
        if (finMethodID != -1)
            sqlStatement += " AND S.FINISHINGMETHOD_ID = ? ";

        if (sizeDefID != sizeIDStar && sizeDefID != -1) 
            sqlStatement += " AND S.SIZEDEFINITION_ID = ? ";

		sqlStatement += " ORDER BY S.PICKUPDATE ";

        stmt = con.prepareStatement(sqlStatement);

        int index = 1;
        stmt.setDate(index++, invoiceDate);
        stmt.setLong(index++, productID);
        stmt.setLong(index++, stopID);
        stmt.setLong(index++, custID);

        if (finMethodID != -1)
            stmt.setLong(index++, finMethodID);

        if (sizeDefID != sizeIDStar && sizeDefID != -1)
            stmt.setLong(index++, sizeDefID);

        rs = stmt.executeQuery();
        int savepickUpQty = pickUpQty;
        // The loop stops at the first row after the quantity is used up, so later records are not
        // returned.
        while (rs.next() && pickUpQty > 0) {

            DeliveryOrPickUp deliveryOrPickUp = new DeliveryOrPickUp(rs.getLong(1));

            deliveryOrPickUp.setStop(new Stop(stopID));

            deliveryOrPickUp.getStop().setCustomer(new Customer(custID));

            deliveryOrPickUp.setProduct(new Product(productID));

            deliveryOrPickUp.setSizeDefinition(new SizeDefinition(rs.getLong(3)));

            deliveryOrPickUp.setFinishingMethod(new FinishingMethod(rs.getLong(2)));

            deliveryOrPickUp.setDeliveryScheme(new DeliveryScheme(rs.getLong(4)));

            deliveryOrPickUp.setQtyExpected(rs.getInt(5));

            deliveryOrPickUp.setQtyReturned(Math.min(rs.getInt(5), pickUpQty));

            deliveryOrPickUp.setPickUpDate(rs.getDate(7));

            deliveryOrPickUp.setProcessBusinessUnit(new BusinessUnit(rs.getLong(8)));

            deliveryOrPickUp.setDistributionPoint(new DistributionPoint(rs.getLong(9)));

            deliveryOrPickUp.getDistributionPoint().setDistributionPointNumber(rs.getLong(10));
            deliveryOrPickUp.getDistributionPoint().setDepartment(new Department(rs.getLong(11)));
            deliveryOrPickUp.getDistributionPoint().getDepartment().setNumber(rs.getLong(12));

	    	deliveryOrPickUp.setPackingNoteLine(new PackingNoteLine(rs.getLong(13)));

            // Holds the amount still to assign before this record consumes its share. That value
            // becomes the last record's returned quantity below.
            if (pickUpQty>0)
              savepickUpQty = pickUpQty;

            // Flagged 'U' so that updateAllDeliveriesAndPickUps writes the returned quantities
            // back.
            deliveryOrPickUp.setDbFlag('U');

            aStraightEvenReturn.add(deliveryOrPickUp);

            if (pickUpQty>rs.getInt(5))
              pickUpQty -= rs.getInt(5);
            else
              pickUpQty = 0;

        }

        // The last record absorbs any excess over its expected quantity.
        if (aStraightEvenReturn != null && aStraightEvenReturn.size() > 0) {
           DeliveryOrPickUp dp = (DeliveryOrPickUp) aStraightEvenReturn.get(aStraightEvenReturn.size() - 1);
           dp.setQtyReturned(savepickUpQty);
           aStraightEvenReturn.set(aStraightEvenReturn.size() - 1, dp);
        }

        } catch (Exception e) {
                ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return aStraightEvenReturn;
}

/**
 * True when at least one record is attached to any stop of the route control. False when none is,
 * or after a handled error.
 */
@Override
public boolean existsStraightEvenReturnsForRouteControl(long routeControlID) throws ServerArchipelException {

	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try {

        String sqlStatement = " select sr.pickupdate " +
                              " from routecontrol rc , stop  s, straightevenreturn sr where " +
                              " rc.routecontrol_id = ? and " +
                              "  s.routecontrol_id = rc.routecontrol_id " +
                              " and sr.stop_id = s.stop_id ";

	    stmt = con.prepareStatement(sqlStatement);

        stmt.setLong(1, routeControlID);

	    rs = stmt.executeQuery();

			if (!rs.next())
				return false;
	    
	    return true;
	  
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle(e);

	        return false;

	    } finally {
	        DbUtils.close(rs, stmt);
	    }
    
}

/**
 * Returns an id-only RouteControl for the record's stop. Returns null when the record has no stop,
 * does not exist, or an error was handled.
 */
@Override
public RouteControl getRouteControlPerStraightEvenReturn(long strID) throws ServerArchipelException {

  Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try {

        String sqlStatement = "select S.ROUTECONTROL_ID \n" +
                              "        from STRAIGHTEVENRETURN STR, STOP S\n" +
                              "        where  STR.STRAIGHTEVENRETURN_ID = ? AND STR.STOP_ID = S.STOP_ID";

	    stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, strID);

	    RouteControl rc = null;
      
	    rs = stmt.executeQuery();

	    if (rs.next())
	      rc = new RouteControl(rs.getLong(1));

            return rc;

	    } catch (Exception e) {
	        ExceptionHandlerServer.handle(e);

            return null;

	    } finally {
	        DbUtils.close(rs, stmt);
	    }
}

   /**
    * Lists invoices queued in INVOICESTOBEDELETED whose packing note lines still have outstanding
    * straight-even-return records, one entry per distinct row. Returns null after a handled error,
    * which differs from an empty list.
    */
   @Override
   public ArrayList getOutstandingSERLinkedToInvoicedPNL() throws ServerArchipelException {

   	    Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList invoice_IDs = new ArrayList();

    try {

		String sqlStatement = "select  distinct invD.Invoice_Id,\n"
                              +"       ih.invoicenumber, ih.invoicedate, ih.billtocustomernumber, pn.notenumber\n"
                              +"  from invoicestobedeleted invD, invoiceheader ih, \n"
                              +"       packingnoteline     pnl, packingnote pn, \n"
                              +"       straightevenreturn  ser\n"
                              +" where invD.Invoice_Id = pnl.invoiceheader_id \n"
                              +"   and pnl.invoiceheader_id = ih.invoiceheader_id \n"
                              +"   and pnl.packingnote_id = pn.packingnote_id \n"
                              +"   and pnl.packingnoteline_id = ser.packingnoteline_id \n"
                              +"   and ser.status_id = ? ";

        stmt = con.prepareStatement(sqlStatement);


        stmt.setLong(1, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));

        rs = stmt.executeQuery();

            while (rs.next()) {

                    InvoiceHeader ih = new InvoiceHeader(rs.getLong(1));
                    ih.setInvoiceNumber(rs.getLong(2));
                    ih.setInvoiceDate(rs.getDate(3));
                    // Only the number is set on the bill-to customer. Its id is not selected.
                    ih.setBillToCustomer(new Customer());
                    ih.getBillToCustomer().setNumber(rs.getLong(4));
                    // the house number holds the packing note number
                    ih.setHouseNumber(rs.getLong(5));
                    invoice_IDs.add(ih);
            }

        } catch (Exception e) {
                ExceptionHandlerServer.handle(e);

        return null;

        } finally {
            DbUtils.close(rs, stmt);
        }

        return invoice_IDs;
	 }

   /**
    * Detaches every record from the stop. Unlike updateRecordsForDeletedStop, it leaves system
    * user and timestamp unchanged.
    */
   @Override
   public void updateStraightEvenReturnForUndeliverableStop(long stop_id) throws ServerArchipelException {

       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;

       String sqlStatement = null;
       try  {

           sqlStatement = "update straightevenreturn set stop_id = null where stop_id = ?";

           stmt = con.prepareStatement(sqlStatement);

           stmt.setLong(1, stop_id);

           stmt.executeUpdate();

         } catch (SQLException e) {
                 ExceptionHandlerServer.handle(e);
         } finally {
                     DbUtils.close(stmt);
         }

   }

}
