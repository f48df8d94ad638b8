/*
 * Maps quality grades to and from the QUALITYGRADE table, with their translated descriptions held
 * through a description helper and, when the GRADINGSUMMARY module is present, per-plant settings
 * for the current plant. The inherited persistence flow hands prepared statements built from the
 * SQL strings set in the constructor to create, store and loadInfo, which bind or read columns in
 * exactly that order. The after-create and after-store hooks then save plant settings and, when
 * the saved grade is default, clear the default flag on the others. Further queries pick grades by
 * priority, new-garment and defect flags, and call database functions for stock prices.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.plant.PlantQualityGradeSettings;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.GradeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository; its one constructor dependency is injected, and initialize runs once after
 * construction to bind the description helper to its table.
 */
@Repository
public class PDQualityGrade extends PersistenceDelegate<QualityGrade> implements IPDQualityGrade {

	/**
	 * Reads and writes the per-language descriptions of each grade; it is bound to the
	 * QUALITYGRADE_DESC table in initialize.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDQualityGrade(DescriptionObjectPDHelper pdDescriptionObject){
		this.pdDescriptionObject = pdDescriptionObject;
		// The column order of CREATE, LOAD and STORE fixes the parameter and column positions used
		// by create, loadInfo and store, so adding or moving a column means changing both sides.
		// CREATE has fifteen placeholders, one per listed column, with the id first.
		this.CREATE =			"insert into QUALITYGRADE ("
				+ "qualitygrade_id, "
				+ "code, "
				+ "instruction, "
				+ "priority, "
				+ "maxwashes, "
				+ "minwashes , "
				+ "maxweeksinuse, "
				+ "minweeksinuse, "
				+ "defaultqualitygrade, "
				+ "newgarment, "
				+ "internalvaluepercentage, "
				+ " systemuser_id, "
				+ " timestamp, "
				+ " defectitem, "
				+ " stockvaluationmethod) values ("+getParams(15)+")" ;
		this.LOAD =	"select qualitygrade_id, "
				+ "code, "
				+ "instruction, "
				+ "priority, "
				+ "maxwashes, "
				+ "minwashes , "
				+ "maxweeksinuse, "
				+ "minweeksinuse, "
				+ "defaultqualitygrade, "
				+ "newgarment, "
				+ "internalvaluepercentage, "
				+ "systemuser_id, "
				+ "timestamp, "
				+ "defectitem, "
				+ "stockvaluationmethod "
				+ "from QUALITYGRADE where qualitygrade_id = ? " ;
		// STORE takes the fourteen data columns first and the id last for the WHERE clause,
		// matching the binding order in store.
		this.STORE =		"update QUALITYGRADE set "
				+ "code = ?, "
				+ "instruction = ?, "
				+ "priority = ?, "
				+ "maxwashes = ?, "
				+ " minwashes = ?, "
				+ "maxweeksinuse = ?, "
				+ "minweeksinuse = ?, "
				+ "defaultqualitygrade = ?, "
				+ "newgarment = ?, "
				+ "internalvaluepercentage= ? , "
				+ "systemuser_id = ?, "
				+ " timestamp = ?, "
				+ "defectitem = ?, "
				+ "stockvaluationmethod = ?"
				+ "where qualitygrade_id = ? " ;
		this.REMOVE = 		"delete from QUALITYGRADE where qualitygrade_id = ? " ;
	}

	@Override
	@PostConstruct
	public void initialize() {
		// Runs after injection through PostConstruct, pointing the helper at the description table
		// used later by storeDescriptions and loadDescriptions.
		pdDescriptionObject.initialize("QUALITYGRADE_DESC");
	}

	@Override
	protected void actionsAfterCreatePO(QualityGrade obj) throws ServerArchipelException {
		// A new grade goes through the same follow-up as an update: plant settings are saved and,
		// if it is default, other grades lose the flag. By this point create has already set the
		// generated id on obj.
		actionsAfterStorePO(obj);
	}

	/**
	 * Asks the application server whether the GRADINGSUMMARY module is present; any failure in the
	 * lookup is only logged and counts as absent, so callers take their paths without plant
	 * settings. The answer is fetched anew on every call.
	 */
	private boolean hasGradingSummary(){
		boolean hasGradingSummary = false;
		try {
			hasGradingSummary = AppServer.getInstance().hasModule("GRADINGSUMMARY");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasGradingSummary;
	}

	@Override
	protected void actionsAfterStorePO(QualityGrade obj) throws ServerArchipelException {
		QualityGrade qg = obj;
		if(hasGradingSummary()) {
			// A grade without plant settings gets an empty one for the current business unit's
			// plant, so the save below always has an object.
			if(qg.getPlantQualityGradeSettings() == null) {
				qg.setPlantQualityGradeSettings(new PlantQualityGradeSettings());
				qg.getPlantQualityGradeSettings().setQualityGrade(qg);
				qg.getPlantQualityGradeSettings().setPlant(getSession().getCurrentBusinessUnit().getPlant());
			}

			// Tries an update first and, if storing throws for any reason, inserts the settings
			// instead.
			try {
				genericStore(qg.getPlantQualityGradeSettings());
			} catch (Exception ex) {
				genericCreate(qg.getPlantQualityGradeSettings());
			}
		}
		if (!qg.isDefault()) {
			return;
		}
		// all other grades: id not equal to this one
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", 2, qg.getID(), 9);

		ArrayList restgrades = getCollection(sc);
		if ((restgrades == null) || (restgrades.size() == 0)) {
			return;
		}

		Iterator it = restgrades.iterator();
		while (it.hasNext()) {

			// Only grades still flagged default are cleared and rewritten through store, so the
			// stored grade ends up the one default among those returned.
			QualityGrade q = (QualityGrade)it.next();
			if (!q.isDefault()) {
				continue;
			}
			q.setDefault(false);
			this.store(q);
		}
	}

	@Override
	public void store(PreparedStatement stmt, QualityGrade obj, long sysUserID) throws Exception {
		QualityGrade qg = obj;
		// Binds in STORE order: fourteen data values, then the id for the WHERE clause. Booleans
		// are saved as 'Y' or 'N', and the user id and current time stamp are written on every
		// update. Zero updated rows raises an SQLException carrying NO_DATA_FOUND before
		// descriptions are touched.
		int index = 1;
		stmt.setString(index++, qg.getCode());
		stmt.setString(index++, qg.getInstruction());
		stmt.setInt(index++, qg.getPriority());
		stmt.setInt(index++, qg.getMaxWashes());
		stmt.setInt(index++, qg.getMinWashes());
		stmt.setInt(index++, qg.getMaxWeeksInUse());
		stmt.setInt(index++, qg.getMinWeeksInUse());
		stmt.setString(index++, qg.isDefault() ? "Y" : "N");
		stmt.setString(index++, qg.isNewGarment() ? "Y" : "N");
		stmt.setDouble(index++, qg.getInternalValuePercentage());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, qg.isDefectItem() ? "Y" : "N");
		stmt.setInt(index++, qg.getStockValuationMethod());
		stmt.setLong(index++, obj.getID());
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescriptionObject.storeDescriptions(qg.getID(), sysUserID, qg.getAllDescriptions());
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Builds one SELECT over all grades, optionally adds the plant's expected return
		// percentage as column 16, appends the WHERE from the criteria and sorts by ascending
		// priority. Each row becomes a QualityGrade, with descriptions unless the criteria ask to
		// skip them.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {

			boolean loadDescriptions = true;

			// doNotLoadDescriptions is a flag rather than a column filter, so its condition is
			// read and then taken out of the criteria before the WHERE clause is built from them.
			if(sc != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("doNotLoadDescriptions");
				if(co != null && co.value instanceof Boolean && (Boolean)co.value) {
					loadDescriptions = false;
				}

				sc.removeCondition(co);
			}

			// The correlated subquery yields at most one percentage per grade for the plant bound
			// to its placeholder, and SQL null when that plant has no settings row for the grade.
			String sqlStatement = "SELECT "
					+ "QUALITYGRADE_ID, "
					+ "CODE, "
					+ "INSTRUCTION, "
					+ "PRIORITY, "
					+ "MAXWASHES ,"
					+ "MINWASHES, "
					+ "MAXWEEKSINUSE,  "
					+ "MINWEEKSINUSE, "
					+ "DEFAULTQUALITYGRADE, "
					+ "NEWGARMENT, "
					+ "INTERNALVALUEPERCENTAGE, "
					+ "SYSTEMUSER_ID, "
					+ "TIMESTAMP,  "
					+ "DEFECTITEM, "
					+ "STOCKVALUATIONMETHOD "
					+ (hasGradingSummary() ? (",(SELECT PQGS.EXPECTEDRETURNPERCENTAGE " +
					"    FROM PLANTQUALITYGRADESETTINGS PQGS " +
					"   WHERE PQGS.PLANT_ID = ? " +
					"     AND PQGS.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID) ") : "")+
					" FROM QUALITYGRADE ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("WHERE "+sqlWhere);
			}
			sqlStatement = sqlStatement+" order by PRIORITY";
			stmt = conn.prepareStatement(sqlStatement);
			int idx = 1;
			// The plant placeholder sits in the SELECT list, before any WHERE placeholder, so it
			// is bound first and the criteria values start at index 2; without the module they
			// start at 1.
			if(hasGradingSummary()) {
				stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			if(sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				long id = rs.getLong(1);
				String code = rs.getString(2);
				QualityGrade qg = new QualityGrade(id);
				qg.setCode(code);
				qg.setCode(rs.getString(2));
				qg.setInstruction(rs.getString(3));
				qg.setPriority(rs.getInt(4));
				qg.setMaxWashes(rs.getInt(5));
				qg.setMinWashes(rs.getInt(6));
				qg.setMaxWeeksInUse(rs.getInt(7));
				qg.setMinWeeksInUse(rs.getInt(8));
				qg.setDefault(rs.getString(9).equals("Y"));
				qg.setNewGarment(rs.getString(10).equals("Y"));
				qg.setInternalValuePercentage(rs.getDouble(11));
				qg.setSystemUserID(rs.getLong(12));
				qg.setTimestamp(rs.getTimestamp(13));
				qg.setDefectItem(rs.getString(14).equals("Y"));
				qg.setStockValuationMethod(rs.getInt(15));
				if(hasGradingSummary()) {
					float expectedReturnPercentage = rs.getFloat(16);
					// Settings are attached only when the subquery found a value; getFloat returns
					// 0 for SQL null, so wasNull is what tells a missing row from a stored zero.
					if(!rs.wasNull()) {
						qg.setPlantQualityGradeSettings(new PlantQualityGradeSettings());
						qg.getPlantQualityGradeSettings().setQualityGrade(qg);
						qg.getPlantQualityGradeSettings().setPlant(getSession().getCurrentBusinessUnit().getPlant());
						qg.getPlantQualityGradeSettings().setExpectedReturnPercentage(expectedReturnPercentage);
					}
				}

				if(loadDescriptions) {
					qg.setAllDescriptions(pdDescriptionObject.loadDescriptions(qg.getID()));
				}
				al.add(qg);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, QualityGrade obj) throws Exception {
		QualityGrade qg = obj;
		// Receives the LOAD statement, binds the id and copies columns 2 to 15 onto the grade; the
		// id column is not reread since the grade already carries it. A missing row raises
		// SQLException with NO_DATA_FOUND. Plant settings are not read here but in loadDetails.
		stmt.setLong(1, qg.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				qg.setCode(rs.getString(2));
				qg.setInstruction(rs.getString(3));
				qg.setPriority(rs.getInt(4));
				qg.setMaxWashes(rs.getInt(5));
				qg.setMinWashes(rs.getInt(6));
				qg.setMaxWeeksInUse(rs.getInt(7));
				qg.setMinWeeksInUse(rs.getInt(8));
				qg.setDefault(rs.getString(9).equals("Y"));
				qg.setNewGarment(rs.getString(10).equals("Y"));
				qg.setInternalValuePercentage(rs.getDouble(11));
				qg.setSystemUserID(rs.getLong(12));
				qg.setTimestamp(rs.getTimestamp(13));
				qg.setDefectItem(rs.getString(14).equals("Y"));
				qg.setStockValuationMethod(rs.getInt(15));
				qg.setAllDescriptions(pdDescriptionObject.loadDescriptions(qg.getID()));
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(QualityGrade obj) throws ServerArchipelException {
		QualityGrade qg = obj;
		// Existing settings are reloaded; otherwise a fresh one for the current plant is tried,
		// and if that load throws for any reason the grade is left with no settings.
		if(hasGradingSummary()) {
			if(qg.getPlantQualityGradeSettings() != null) {
				genericLoad(qg.getPlantQualityGradeSettings());
			} else {
				qg.setPlantQualityGradeSettings(new PlantQualityGradeSettings());
				qg.getPlantQualityGradeSettings().setQualityGrade(qg);
				qg.getPlantQualityGradeSettings().setPlant(getSession().getCurrentBusinessUnit().getPlant());
				try {
					genericLoad(qg.getPlantQualityGradeSettings(), false);
				} catch (Exception ex) {
					qg.setPlantQualityGradeSettings(null);
				}
			}
		}
	}

	@Override
	public long create(PreparedStatement stmt, QualityGrade obj, long sysUserID) throws Exception {
		QualityGrade qg = obj;
		long id = 0L;
		// The next id is drawn before binding and set on obj at once, so the descriptions and the
		// after-create hook use the same id that goes into the row; positions 1 to 15 follow the
		// CREATE column list.
		id = this.getTableNextID(Transaction.getConnection(), "QUALITYGRADE");
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setString(2, qg.getCode());
		stmt.setString(3, qg.getInstruction());
		stmt.setInt(4, qg.getPriority());
		stmt.setInt(5, qg.getMaxWashes());
		stmt.setInt(6, qg.getMinWashes());
		stmt.setInt(7, qg.getMaxWeeksInUse());
		stmt.setInt(8, qg.getMinWeeksInUse());
		stmt.setString(9, qg.isDefault() ? "Y" : "N");
		stmt.setString(10, qg.isNewGarment() ? "Y" : "N");
		stmt.setDouble(11, qg.getInternalValuePercentage());
		stmt.setLong(12, sysUserID);
		stmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
		stmt.setString(14, qg.isDefectItem() ? "Y" : "N");
		stmt.setInt(15, qg.getStockValuationMethod());
		stmt.execute();
		pdDescriptionObject.storeDescriptions(id, sysUserID, qg.getAllDescriptions());
		return id;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps criteria property names, matched case-sensitively, to columns; note that the
		// default flag's property is "defaultquality". Any other name throws
		// IllegalArgumentException.
		if (property.equals("id")) {
			return "QUALITYGRADE_ID";
		}
		if (property.equals("defaultquality")) {
			return "DEFAULTQUALITYGRADE";
		}

		if (property.equals("newGarment")) {
			return "NEWGARMENT";
		}
		if (property.equals("priority")) {
			return "PRIORITY";
		}
		if (property.equals("defectItem")) {
			return "DEFECTITEM";
		}
		if (property.equals("stockValuationMethod")) {
			return "STOCKVALUATIONMETHOD";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public long getQualityGradeForConversion(boolean searchForNewGrades) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id = -1L;
		try {
			// Returns the id of the first grade by ascending priority number among grades with
			// newgarment 'Y', or among the rest when searchForNewGrades is false; in SQL a null
			// newgarment fails both tests. Example: non-new grades at priorities 2 and 4 give the
			// one at 2. No match, or a handled error, returns -1.
			String sqlStatement = "select q.qualitygrade_id, q.priority from qualitygrade q "
					+ "where q.newgarment "+(searchForNewGrades? " = 'Y'" : " <> 'Y'")
					+" order by q.priority asc ";
			stmt = conn.prepareStatement(sqlStatement);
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

	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean isNewItem, boolean isDefectItem) throws ServerArchipelException {
		// Defaults to loading the full grade.
		return getQualityGradeForHighPriority(isNewItem, isDefectItem, true);
	}

	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean isNewItem, boolean isDefectItem, boolean loadObject) throws ServerArchipelException {
		QualityGrade qualityGrade = null;
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id = -1L;
		try {
			// The subquery finds the smallest priority within the same newgarment and defectitem
			// group, and the outer query returns grades at that priority; with ties only the first
			// row, in unspecified order, is taken. Example: new, non-defect grades at priorities
			// 1, 1 and 3 yield one of the two at 1.
			String sqlStatement = 
					" select t.qualitygrade_id "+
							"   from qualitygrade t "+
							"  where t.newgarment "+(isNewItem ? " = 'Y'" : " = 'N'")+
							"    and t.defectitem "+(isDefectItem ? " = 'Y'" : " = 'N'")+
							"    and t.priority = (select min(t1.priority) "+
							"                    from qualitygrade t1 "+
							"                    where t1.newgarment "+(isNewItem ? " = 'Y'" : " = 'N'")+
							"                    and t1.defectitem "+(isDefectItem ? " = 'Y'" : " = 'N'")+") ";
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			if (rs.next()) {
				id = rs.getLong(1);
			}
			// No match leaves the result null; with loadObject false the caller gets a grade
			// holding only its id.
			if (id != -1l) {
				qualityGrade = new QualityGrade(id);
				if (loadObject) {
					this.load(qualityGrade);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return qualityGrade;
	}

	@Override
	public double callPurchasePrice(StockDefinitionPerItem sdi) throws SQLException {
		Connection conn = Transaction.getConnection();
		CallableStatement cstmt = null;
		int i = 1;
		try {
			// The return value is registered as parameter 1, so the supplier, product and size
			// definition ids and the current time fill parameters 2 to 5. Failures propagate as
			// SQLException; only the statement is closed here, the connection is left open.
			cstmt = conn.prepareCall("{? = call F_PURCHASEPRICE(?, ?, ?, ?)}");
			cstmt.registerOutParameter(i++, Types.DOUBLE);
			cstmt.setLong(i++, sdi.getDefaultSupplier().getID());
			cstmt.setLong(i++, sdi.getProduct().getID());
			cstmt.setLong(i++, sdi.getSizeDefinition().getID());
			cstmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			cstmt.execute();
			return cstmt.getDouble(1);
		}
		finally {
			if (cstmt != null) {
				cstmt.close();	
			}
		}
	}

	@Override
	public double calcPriceIncreaseFifo(StockReservationPerGrade srg) throws SQLException {
		Connection conn =Transaction.getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		double calcPriceIncrease  = 0.0;
		try {
			// Computes the quantity-weighted average piece value of this reservation's FIFO rows:
			// quantities 2 and 3 at values 10 and 20 give (20 + 60) / 5 = 16. nullif turns a zero
			// total quantity into SQL null instead of a division by zero, and getDouble reads that
			// null, like the null sum over no rows, as 0.0.
			pstmt = conn.prepareStatement(
					"select sum(svf.qtyactualstock * svf.piecevalue) / nullif(sum(svf.qtyactualstock), 0) "+
							"from stockvaluefifo svf "
							+ "where svf.stockreservationpergrade_id = ?");
			pstmt.setLong(1, srg.getID());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				calcPriceIncrease = rs.getDouble(1);
			}
		} finally {
			DbUtils.close(rs, pstmt);
		}
		return(calcPriceIncrease);
	}

	@Override
	public double callGetAvgPurchasePrice(StockReservationPerGrade srg) throws SQLException {
		Connection conn =Transaction.getConnection();
		CallableStatement cstmt = null;
		int i = 1;
		try {
			// Returns what F_GETAVGPURCHASEPRICE computes for the reservation id; an SQL null
			// result reads as 0.0.
			cstmt = conn.prepareCall("{? = call F_GETAVGPURCHASEPRICE(?)}");
			cstmt.registerOutParameter(i++, Types.DOUBLE);
			cstmt.setLong(i++, srg.getID());
			cstmt.execute();
			return cstmt.getDouble(1);
		} finally {
			if (cstmt != null) {
				cstmt.close();
			}
		}
	}

	@Override
	public double callGetFixedSettlePriceAtDate(StockReservationPerGrade srg) throws SQLException {
		Connection conn =Transaction.getConnection();
		CallableStatement cstmt = null;
		int i = 1;
		try {
			// The current time is passed as the date at which F_GETFIXEDSETTLEPRICEATDATE
			// evaluates the price for the reservation.
			cstmt = conn.prepareCall("{? = call F_GETFIXEDSETTLEPRICEATDATE(?, ?)}");
			cstmt.registerOutParameter(i++, Types.DOUBLE);
			cstmt.setLong(i++, srg.getID());
			cstmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			cstmt.execute();
			return cstmt.getDouble(1);
		} finally {
			if (cstmt != null) {
				cstmt.close();
			}
		}
	}

	@Override
	public ArrayList<QualityGrade> getQualityGradesWithHigherPriority(int priority) throws ServerArchipelException {
	    ArrayList dataArray = new ArrayList();
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    String sqlStatement = ""; 
	    
	    // Lower priority numbers count as higher priority: priority < ? selects them and
	    // descending order lists the nearest first. Example: for 3, grades at 2 and 1 come back in
	    // that order, with only id and newGarment filled.
	    sqlStatement = "select qualitygrade_id, newgarment from qualitygrade where priority < ? order by priority desc ";							
	    	
      try{
          stmt = con.prepareStatement(sqlStatement);
          stmt.setInt(1, priority);
          rs = stmt.executeQuery();
          while (rs.next()){
          	QualityGrade qg = new QualityGrade(rs.getLong(1));
          	qg.setNewGarment(rs.getString(2).equals("Y"));
          	dataArray.add(qg);
          }
			}
			catch (Exception e) {
	            ExceptionHandlerServer.handle(e,getSession().getSysUserProfile().getName());
			}
			finally {
				try {DbUtils.close(rs,stmt);
	            }catch(Exception e1){ExceptionHandlerServer.handle(e1,getSession().getSysUserProfile().getName());}			
			}
    return dataArray ;
	}

	@Override
	  public ArrayList getAllApplicableQualityGrades(long qualityGradeID) throws ServerArchipelException {

	    ArrayList dataArray = new ArrayList();
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    String sqlStatement = ""; 
	    
	    // Includes the given grade and every grade with an equal or lower priority number, nearest
	    // first; an unknown id makes the subquery null, so no row matches and the list is empty.
	    sqlStatement = "SELECT Q.QUALITYGRADE_ID, Q.NEWGARMENT "+
	        "FROM QUALITYGRADE Q "+
	        " WHERE Q.PRIORITY <= "+  
	        "(SELECT Q1.PRIORITY FROM QUALITYGRADE Q1 WHERE Q1.QUALITYGRADE_ID = ?) "+
	        " ORDER BY Q.PRIORITY DESC";  
	        
	      try{
	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, qualityGradeID);
	          rs = stmt.executeQuery();
	          while (rs.next()){
	          	QualityGrade qg = new QualityGrade(rs.getLong(1));
	          	qg.setNewGarment(rs.getString(2).equals("Y"));
	          	dataArray.add(qg);
	          }
				}
				catch (Exception e) {
		            ExceptionHandlerServer.handle(e,getSession().getSysUserProfile().getName());
				}
				finally {
					try {DbUtils.close(rs,stmt);
		            }catch(Exception e1){ExceptionHandlerServer.handle(e1,getSession().getSysUserProfile().getName());}			
				}

	    return dataArray;
	}

	@Override
	public boolean isQualityGradeNewGarment(long qualityGradeID) throws ServerArchipelException {

	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    String sqlStatement =  "select newgarment from qualitygrade where qualitygrade_id = ?";
	 
	      try{
	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, qualityGradeID);
	          rs = stmt.executeQuery();
	          // Returns false both when no grade has this id and when the query fails.
	          if(!rs.next()){
	          	return false;
	          }
	          return "Y".equals(rs.getString(1));
				}
				catch (Exception e) {
		            ExceptionHandlerServer.handle(e);
		            return false;
				}
				finally {
		            DbUtils.close(rs,stmt);
				}
	}

	@Override
	public List<GradeDTO> getAllGradesForRA() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GradeDTO> al = new ArrayList<>();
		try {
			// The left outer join keeps grades without a description in the current language,
			// giving them a null description; binding 'N' for DEFECTITEM leaves out defect grades.
			// Without ORDER BY the list follows whatever order the database returns.
			String sqlStatement = "select Q.QUALITYGRADE_ID, Q.CODE, D.DESCRIPTION, Q.PRIORITY, Q.NEWGARMENT\r\n"
					+ "  from QUALITYGRADE Q\r\n"
					+ "  left outer join QUALITYGRADE_DESC D\r\n"
					+ "    on (Q.QUALITYGRADE_ID = D.QUALITYGRADE_ID and D.LANGUAGE_ID = ?)\r\n"
					+ " where Q.DEFECTITEM = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setString(idx++, "N");
			rs = stmt.executeQuery();
			while(rs.next()) {
				// idx was used for binding, so it is reset for each row before reading columns.
				idx = 1;
				GradeDTO gradeDTO = new GradeDTO();
				gradeDTO.setId(rs.getLong(idx++));
				gradeDTO.setGradeCode(rs.getString(idx++));
				gradeDTO.setGradeDescription(rs.getString(idx++));
				gradeDTO.setPriority(rs.getInt(idx++));
				gradeDTO.setNewGarment("Y".equals(rs.getString(idx++)));
				al.add(gradeDTO);
			}
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	@Override
	public long getQualityGradeByCode(String qualityGradeCode) throws ServerArchipelException {

	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    long qualityGradeID = -1;
	    
	    // Returns -1 when no grade has this code; if several share it, the first row returned
	    // wins.
	    String sqlStatement = "select QG.QUALITYGRADE_ID from QUALITYGRADE QG where QG.CODE = ?";
	 
	      try {
	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setString(1, qualityGradeCode);
	          rs = stmt.executeQuery();
	          if(rs.next()){
	          	qualityGradeID = rs.getLong(1);
	          }
				}
				catch (Exception e) {
		            ExceptionHandlerServer.handle(e);
				}
				finally {
		            DbUtils.close(rs,stmt);
				}
	      return qualityGradeID;
	}

	/**
	 * @return the sum of the expected return percentages that the current plant sets for the other
	 *         quality grades
	 */
	@Override
	public float getSumWithoutQualityGrade(long qualityGradeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl turns the null sum over no matching rows into 0. Example: settings of 40, 30 and
			// 20 for three grades, excluding the grade with 30, give 60. A query error is handled
			// and also yields 0.
			stmt = con.prepareStatement("select nvl(sum(EXPECTEDRETURNPERCENTAGE), 0) from PLANTQUALITYGRADESETTINGS "
					+ "where PLANT_ID = ? and QUALITYGRADE_ID <> ?");
			stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
			stmt.setLong(2, qualityGradeID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getFloat(1) : 0f;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0f;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
