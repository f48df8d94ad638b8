/*
 * Maps the rows that assign a quality test type to a business unit under a sequence number onto
 * QualityTestTypePerBU objects, using the generic table handling of PDSimpleTable. readValues
 * builds the test type and the business unit from their IDs alone. getCollection then loads each
 * test type through loadDetails, so listed objects carry a full test type but a business unit that
 * holds only its ID.
 */
package obvatia.dal.product;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.QualityTestType;
import obvatia.bl.product.QualityTestTypePerBU;
import obvatia.dal.PDSimpleTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the quality test types used in a business unit (QUALITYTESTTYPEPERBU), in the order of their sequence
 * numbers, each loaded with its quality test type.
 */
@Repository
public class PDQualityTestTypePerBU extends PDSimpleTable<QualityTestTypePerBU> implements IPDQualityTestTypePerBU {

	public PDQualityTestTypePerBU() {
		// The last three column names are in the order that bindValues binds them and readValues
		// reads them: test type, business unit, sequence number.
		super("QUALITYTESTTYPEPERBU", "SEQUENCENUMBER", "QUALITYTESTTYPE_ID", "BUSINESSUNIT_ID", "SEQUENCENUMBER");
	}

	@Override
	protected QualityTestTypePerBU newObject() {
		return new QualityTestTypePerBU();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, QualityTestTypePerBU o) throws SQLException {
		stmt.setLong(idx++, o.getQualityTestType().getID());
		stmt.setLong(idx++, o.getBusinessUnit().getID());
		stmt.setShort(idx++, o.getSequenceNumber());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, QualityTestTypePerBU o) throws SQLException {
		// Both references are created from their IDs only; nothing more of the business unit is
		// loaded anywhere in this class.
		o.setQualityTestType(new QualityTestType(rs.getLong(idx++)));
		o.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
		o.setSequenceNumber(rs.getShort(idx++));
		return idx;
	}

	/** loads the quality test type with its descriptions */
	@Override
	public void loadDetails(QualityTestTypePerBU o) throws ServerArchipelException {
		genericLoadInfo(o.getQualityTestType());
	}

	@Override
	public ArrayList<QualityTestTypePerBU> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<QualityTestTypePerBU> list = super.getCollection(sc);
		// Each row costs one genericLoadInfo call, and an empty list triggers no loads.
		for (QualityTestTypePerBU o : list)
			loadDetails(o);
		return list;
	}
}
