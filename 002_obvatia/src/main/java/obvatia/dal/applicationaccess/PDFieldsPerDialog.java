package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FieldsPerDialog;
import obvatia.dal.PDListOnly;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The fields of a dialog to which an access rights list can give rights (table FIELDSPERDIALOG, a
 * catalogue of the program: a row per DIALOG_ID and FIELDNAME, the name of the dialog's component).
 * Only listed, by dialog; the caller sets the dialog on the fields.
 */
@Repository
public class PDFieldsPerDialog extends PDListOnly<FieldsPerDialog> implements IPDFieldsPerDialog {

	public PDFieldsPerDialog() {
		super("FIELDSPERDIALOG", "DIALOG_ID,FIELDNAME", "FIELDNAME");
	}

	@Override
	protected FieldsPerDialog newObject() {
		return new FieldsPerDialog();
	}

	/** reads the field's name (after its dialog) */
	@Override
	public int readDataIntoObject(ResultSet rs, FieldsPerDialog o, int idx) throws SQLException {
		o.setField(rs.getString(idx + 1));
		return idx + 2;
	}
}
