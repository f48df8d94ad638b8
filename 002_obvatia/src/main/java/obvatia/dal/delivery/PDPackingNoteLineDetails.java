package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLineDetails;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the delivery instructions of a packing note line (table PACKINGNOTELINEDETAILS): the
 * quantity per item number with its instructions, as the packing note generator takes them from the
 * standard delivery; listed by item number, selected by PACKINGNOTELINE_ID.
 */
@Repository
public class PDPackingNoteLineDetails extends PDSimpleTable<PackingNoteLineDetails> implements IPDPackingNoteLineDetails {

	public PDPackingNoteLineDetails() {
		super("PACKINGNOTELINEDETAILS", "ITEMNUMBER", "PACKINGNOTELINE_ID", "ITEMNUMBER", "QUANTITY", "INSTRUCTIONS");
	}

	@Override
	protected PackingNoteLineDetails newObject() {
		return new PackingNoteLineDetails();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, PackingNoteLineDetails o) throws SQLException {
		stmt.setLong(idx++, o.getPackingNoteLine().getID());
		stmt.setInt(idx++, o.getItemNumber());
		stmt.setInt(idx++, o.getQuantity());
		stmt.setString(idx++, o.getInstructions() == null ? null : String.valueOf(o.getInstructions()));
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, PackingNoteLineDetails o) throws SQLException {
		o.setPackingNoteLine(new PackingNoteLine(rs.getLong(idx++)));
		o.setItemNumber(rs.getInt(idx++));
		o.setQuantity(rs.getInt(idx++));
		o.setInstructions(rs.getString(idx++));
		return idx;
	}
}
