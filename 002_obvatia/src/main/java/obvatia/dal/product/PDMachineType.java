package obvatia.dal.product;

import obvatia.bl.product.MachineType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the types of washing machines (table MACHINETYPE): code, whether the machines of the
 * type may wash clean room batches, descriptions per language in MACHINETYPE_DESC.
 */
@Repository
public class PDMachineType extends PDCodeMLDescription<MachineType> implements IPDMachineType {

	@Autowired
	public PDMachineType(DescriptionObjectPDHelper pdDescriptionObject) {
		super("MACHINETYPE", pdDescriptionObject, "ALLOWONCLEANROOMBATCHES");
	}

	@Override
	protected MachineType newObject() {
		return new MachineType();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, MachineType o) throws SQLException {
		idx = super.bindValues(stmt, idx, o);
		stmt.setString(idx++, o.isAllowOnCleanRoomBatches() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, MachineType o) throws SQLException {
		idx = super.readValues(rs, idx, o);
		o.setAllowOnCleanRoomBatches("Y".equals(rs.getString(idx++)));
		return idx;
	}
}
