package obvatia.dal.plant;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantQualityGradeSettings;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the settings of a quality grade in one plant (PLANTQUALITYGRADESETTINGS): the percentage of the items
 * expected back in the grade. A row is identified by its plant and quality grade, as PDQualityGrade loads, stores and
 * (where no row is stored yet) creates the settings of a grade for the plant of the session.
 */
@Repository
public class PDPlantQualityGradeSettings extends PersistenceDelegate<PlantQualityGradeSettings> implements IPDPlantQualityGradeSettings {

	public PDPlantQualityGradeSettings() {
		TABLENAME = "PLANTQUALITYGRADESETTINGS";
		TABLE_FIELDS = "PLANT_ID,QUALITYGRADE_ID,EXPECTEDRETURNPERCENTAGE";
		CREATE = "insert into PLANTQUALITYGRADESETTINGS (EXPECTEDRETURNPERCENTAGE, PLANT_ID, QUALITYGRADE_ID) values (?, ?, ?)";
		STORE = "update PLANTQUALITYGRADESETTINGS set EXPECTEDRETURNPERCENTAGE = ? where PLANT_ID = ? and QUALITYGRADE_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from PLANTQUALITYGRADESETTINGS where PLANT_ID = ? and QUALITYGRADE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, PlantQualityGradeSettings o, long sysUserID) throws Exception {
		stmt.setFloat(1, o.getExpectedReturnPercentage());
		bindKey(stmt, 2, o);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PlantQualityGradeSettings o, long sysUserID) throws Exception {
		stmt.setFloat(1, o.getExpectedReturnPercentage());
		bindKey(stmt, 2, o);
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the plant and the quality grade of the settings from idx on */
	private static void bindKey(PreparedStatement stmt, int idx, PlantQualityGradeSettings o) throws SQLException {
		stmt.setLong(idx, o.getPlant().getID());
		stmt.setLong(idx + 1, o.getQualityGrade().getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantQualityGradeSettings o) throws Exception {
		ResultSet rs = null;
		try {
			bindKey(stmt, 1, o);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantQualityGradeSettings o, int idx) throws SQLException {
		o.setPlant(new Plant(rs.getLong(idx++)));
		o.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
		o.setExpectedReturnPercentage(rs.getFloat(idx++));
		return idx;
	}

	@Override
	public ArrayList<PlantQualityGradeSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		return selectCollection("select " + TABLE_FIELDS + " from PLANTQUALITYGRADESETTINGS" + (sqlWhere == null ? "" : " where " + sqlWhere)
				+ " order by PLANT_ID, QUALITYGRADE_ID", sqlWhere == null ? null : sc, PlantQualityGradeSettings::new);
	}
}
