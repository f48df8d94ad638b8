package obvatia.dal.product;

import javax.annotation.PostConstruct;
import obvatia.dal.DescriptionObjectPDHelper;
import org.springframework.beans.factory.annotation.Autowired;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of TreatmentType (TREATMENTTYPE).
 */
@Repository
public class PDTreatmentType extends PersistenceDelegate<TreatmentType> implements IPDTreatmentType {

	private static final String FIELDS = "TREATMENTTYPE_ID,CODE,REGISTERBYDEFAULT,ACTIVE,CHARACTERISTICSTEMPLATE_ID,COLOR,COOLDOWNTIME,TREATMENTTYPETYPE";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDTreatmentType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into TREATMENTTYPE (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update TREATMENTTYPE set CODE = ?, REGISTERBYDEFAULT = ?, ACTIVE = ?, CHARACTERISTICSTEMPLATE_ID = ?, COLOR = ?, COOLDOWNTIME = ?, TREATMENTTYPETYPE = ? where TREATMENTTYPE_ID = ?";
		REMOVE = "delete from TREATMENTTYPE where TREATMENTTYPE_ID = ?";
		TABLENAME = "TREATMENTTYPE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from TREATMENTTYPE where TREATMENTTYPE_ID = ?";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("TREATMENTTYPE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, TreatmentType o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "TREATMENTTYPE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TreatmentType o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, TreatmentType o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.isRegisterByDefault() ? "Y" : "N");
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		if (o.getCharacteristicsTemplate() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCharacteristicsTemplate().getID());
		}
		stmt.setString(idx++, o.getColor());
		stmt.setInt(idx++, o.getCooldowntime());
		if (o.getTreatmenttypetype() instanceof Number) {
			stmt.setInt(idx++, ((Number) o.getTreatmenttypetype()).intValue());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentType o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, TreatmentType o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setRegisterByDefault("Y".equals(rs.getString(idx++)));
		o.setActive("Y".equals(rs.getString(idx++)));
		long characteristicsTemplateID = rs.getLong(idx++);
		o.setCharacteristicsTemplate(rs.wasNull() ? null : new CharacteristicsTemplate(characteristicsTemplateID));
		o.setColor(rs.getString(idx++));
		o.setCooldowntime(rs.getInt(idx++));
		int treatmentTypeType = rs.getInt(idx++);
		o.setTreatmenttypetype(rs.wasNull() ? null : Integer.valueOf(treatmentTypeType));
		return idx;
	}

	@Override
	public ArrayList<TreatmentType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TreatmentType> result = new ArrayList<TreatmentType>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from TREATMENTTYPE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by TREATMENTTYPE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TreatmentType o = new TreatmentType();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * the selection criteria name columns by their own names; templateCode is the code of the type's characteristics
	 * template, treatmenttypetype its type (1 a sterilization process), 0 where none is set
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("templateCode".equals(property))
			return "(select CODE from CHARACTERISTICSTEMPLATE where CHARACTERISTICSTEMPLATE_ID = TREATMENTTYPE.CHARACTERISTICSTEMPLATE_ID)";
		if ("treatmenttypetype".equals(property))
			return "NVL(TREATMENTTYPETYPE, 0)";
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<TreatmentType> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TreatmentType> result = new ArrayList<TreatmentType>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TreatmentType o = new TreatmentType();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<TreatmentType> getAllActiveTreatmentTypes() throws ServerArchipelException, java.sql.SQLException {
		// the active treatment types, by code
		return select("select " + FIELDS + " from TREATMENTTYPE where NVL(ACTIVE, 'Y') = 'Y' order by CODE");
	}

	@Override
	public long getTreatmentTypeForCode(String codeToFind) throws ServerArchipelException {
		// the ID of the treatment type of the code, -1 if there is none
		ArrayList<TreatmentType> found = select("select " + FIELDS + " from TREATMENTTYPE where CODE = ?", codeToFind);
		return found.isEmpty() ? -1 : found.get(0).getID();
	}

	@Override
	public ArrayList<TreatmentType> getTreatmentTypesForSterilizer(Sterilizer s) throws ServerArchipelException {
		// the active treatment types (processes) that the sterilizer runs (STERILIZERPROCESS), by code
		return select("select " + FIELDS + " from TREATMENTTYPE where NVL(ACTIVE, 'Y') = 'Y' and TREATMENTTYPE_ID in "
				+ "(select TREATMENTTYPE_ID from STERILIZERPROCESS where STERILIZER_ID = ?) order by CODE", s.getID());
	}

	@Override
	public ArrayList<TreatmentType> getTreatmentTypesForUIFromPLPCLevel(String primaryID) throws ServerArchipelException {
		// the scheme of the customer's product line of the garment (its customer, else that of its distribution point)
		return forCheckScheme("select PLPC.TREATMENTCHECKSCHEME_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = NVL(UI.RELATEDCUSTOMER_ID, "
				+ "(select D.CUSTOMER_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID and "
				+ "D.DEPARTMENT_ID = DP.DEPARTMENT_ID)) and PLPC.PRODUCT_ID = UI.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID and "
				+ "(UI.FINISHINGMETHOD_ID is null or PLPC.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID)", primaryID);
	}

	@Override
	public ArrayList<TreatmentType> getTreatmentTypesForUIFromProductLevel(String primaryID) throws ServerArchipelException {
		// the scheme of the garment's product in the plant of the session's business unit
		return forCheckScheme("select PPS.TREATMENTCHECKSCHEME_ID from PLANTPRODUCTSETTINGS PPS, BUSINESSUNIT BU where PPS.PRODUCT_ID = UI.PRODUCT_ID and "
				+ "PPS.PLANT_ID = BU.PLANT_ID and BU.BUSINESSUNIT_ID = ?", getSession().getCurrentBusinessUnit().getID(), primaryID);
	}

	/**
	 * The active treatment types that an active treatment check scheme gives the garment (UNIQUEITEM UI) of the primary
	 * ID, by the details whose range of washes holds the garment's washes; the scheme is the one the query (over UI, with
	 * the parameters before the primary ID) selects.
	 */
	private ArrayList<TreatmentType> forCheckScheme(String schemeOfItem, Object... parameters) throws ServerArchipelException {
		return select("select " + FIELDS + " from TREATMENTTYPE where NVL(ACTIVE, 'Y') = 'Y' and TREATMENTTYPE_ID in (select TCSD.TREATMENTTYPE_ID "
				+ "from UNIQUEITEM UI, TREATMENTCHECKSCHEME TCS, TREATMENTCHECKSCHEMEDETAIL TCSD where TCS.TREATMENTCHECKSCHEME_ID in (" + schemeOfItem
				+ ") and UI.PRIMARYID = ? and NVL(TCS.ACTIVE, 'Y') = 'Y' and TCSD.TREATMENTCHECKSCHEME_ID = TCS.TREATMENTCHECKSCHEME_ID and "
				+ "NVL(UI.WASHESTOTAL, 0) between NVL(TCSD.NUMBEROFWASHESFROM, 0) and NVL(TCSD.NUMBEROFWASHESTO, NVL(UI.WASHESTOTAL, 0))) order by CODE",
				parameters);
	}
}
