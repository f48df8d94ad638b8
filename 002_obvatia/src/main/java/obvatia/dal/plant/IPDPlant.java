package obvatia.dal.plant;

import java.sql.Timestamp;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

/**
 * Data access of Plant objects, implemented by PDPlant.
 */
public interface IPDPlant extends IPersistenceDelegate<Plant> {

	public long createPlantFromLicense(Plant plant, SysUserProfile firstUserProfile) throws ServerArchipelException;

	public TurnoverGroup creditSqueezeTGOfBU(long businessUnitID) throws ServerArchipelException;

	public Plant getFirstPlantForSystemUser(long sysUserID) throws ServerArchipelException;

	public InternalImage getImage(long plantID) throws ServerArchipelException;

	public Plant getPlantByCode(String code) throws ServerArchipelException;

	public DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException;

	public String getPlantCodeByID(long plantID) throws ServerArchipelException;

	public String getPlantCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	public long getPlantForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	public String getWinWashWSDLLocation(long plantID) throws ServerArchipelException;


	/** @return the remit batch time limit (time of day) of the plant of the business unit, null when it has none */
	public Timestamp getRemitBatchTimeLimitForBusinessUnitID(long businessUnitID) throws ServerArchipelException;
}
