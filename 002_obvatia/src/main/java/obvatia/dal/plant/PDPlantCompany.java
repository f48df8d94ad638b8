package obvatia.dal.plant;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.plant.PlantCompany;
import obvatia.dal.PDSimpleTable;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the companies of a plant (PLANTCOMPANY), which a purchase order is made out for: code, name, address,
 * country, phone, fax, e-mail, VAT number, whether active and the plant. The address is stored before the company, as
 * the depots store theirs, and read with it.
 */
@Repository
public class PDPlantCompany extends PDSimpleTable<PlantCompany> implements IPDPlantCompany {

	public PDPlantCompany() {
		super("PLANTCOMPANY", "CODE", "CODE", "NAME", "ACTIVE", "ADDRESS_ID", "COUNTRY_ID", "PHONENO", "FAXNO", "EMAIL", "VATNUMBER", "PLANT_ID");
	}

	@Override
	protected PlantCompany newObject() {
		return new PlantCompany();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, PlantCompany o) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getName());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		for (obvatia.bl.PersistentObject ref : new obvatia.bl.PersistentObject[] { o.getAddress(), o.getCountry() })
			if (ref == null)
				stmt.setNull(idx++, Types.NUMERIC);
			else
				stmt.setLong(idx++, ref.getID());
		stmt.setString(idx++, o.getPhoneNo());
		stmt.setString(idx++, o.getFaxNo());
		stmt.setString(idx++, o.getEMail());
		stmt.setString(idx++, o.getVatNumber());
		if (o.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getPlant().getID());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, PlantCompany o) throws SQLException {
		o.setCode(rs.getString(idx++));
		o.setName(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		long id = rs.getLong(idx++);
		o.setAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(idx++);
		o.setCountry(rs.wasNull() ? null : new Country(id));
		o.setPhoneNo(rs.getString(idx++));
		o.setFaxNo(rs.getString(idx++));
		o.setEMail(rs.getString(idx++));
		o.setVatNumber(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new obvatia.bl.plant.Plant(id));
		return idx;
	}

	/** the company's address, read with it */
	@Override
	public void loadDetails(PlantCompany o) throws ServerArchipelException {
		if (o.getAddress() != null)
			genericLoadInfo(o.getAddress());
	}

	/** the address is stored first: a new one (no ID yet) is inserted, an existing one updated */
	@Override
	protected void actionsBeforeCreatePO(PlantCompany o) throws ServerArchipelException {
		if (o.getAddress() == null)
			return;
		if (o.getAddress().getID() > 0)
			genericStore(o.getAddress());
		else
			genericCreate(o.getAddress());
	}

	@Override
	protected void actionsBeforeStorePO(PlantCompany o) throws ServerArchipelException {
		actionsBeforeCreatePO(o);
	}
}
