package obvatia.dal.scan;

import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.bl.scan.TransactionType;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * How long a plant keeps the scans of a transaction type (CLEANUPSCANCONFIGURATION), which the plant process of the
 * scan clean-up reads: scans older than the weeks go, the most recent ones of each garment or container stay.
 */
@Repository
public class PDCleanUpScanConfiguration extends PDSimpleTable<CleanUpScanConfiguration> implements IPDCleanUpScanConfiguration {

	public PDCleanUpScanConfiguration() {
		super("CLEANUPSCANCONFIGURATION", "TRANSACTIONTYPE_ID", "PLANT_ID", "TRANSACTIONTYPE_ID", "CLEANSCANSUPTOWEEK", "MINNOSCANSREMAINING");
	}

	@Override
	protected CleanUpScanConfiguration newObject() {
		return new CleanUpScanConfiguration();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, CleanUpScanConfiguration o) throws SQLException {
		stmt.setLong(idx++, o.getPlant().getID());
		stmt.setLong(idx++, o.getTransactionType().getID());
		stmt.setInt(idx++, o.getCleanScansUpToWeek());
		stmt.setInt(idx++, o.getMinNoScansRemaining());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, CleanUpScanConfiguration o) throws SQLException {
		o.setPlant(new Plant(rs.getLong(idx++)));
		o.setTransactionType(new TransactionType(rs.getLong(idx++)));
		o.setCleanScansUpToWeek(rs.getInt(idx++));
		o.setMinNoScansRemaining(rs.getInt(idx++));
		return idx;
	}
}
