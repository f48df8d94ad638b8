package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.session.IAppServerCommon;

/**
 * The row of the wearers table (WearersTableModel): one row per wearer employment.
 */
public class WearersTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How the wearer gets the garments, the codes the table model turns into their texts. */
	private static final String USES_LOCKER = "1";
	private static final String USES_GARMENT_DISPENSER = "2";
	private static final String USES_DELIVERY_POINT = "3";
	private static final String USES_EXTERNAL_LOCKER = "4";

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient IAppServerCommon appServer;
	/** The language of the flag's description. */
	private final Language language;

	public WearersTableRowHelper(IAppServerCommon appServer, Language language) {
		this.appServer = appServer;
		this.language = language;
	}

	/** @return the wearer employment that the row shows: a wearer employment as it is */
	public Object fromViewObjectToModelObject(Object value) {
		return value;
	}

	/**
	 * @return the row of a wearer employment: ID, wearer number, search name, name, sequence,
	 *         department, bank, locker, function code and description, garment dispenser code and
	 *         description, delivery point code and description, emblem name, customer employee
	 *         number, sex, dummy for pool, wearer active and inactive dates, remark, flag code and
	 *         description, department number, system user, timestamp, first name, card number,
	 *         dispense credit, distribution point number and description, cost center code and
	 *         description, the code of how the wearer gets the garments (second to last, the model
	 *         replaces it by its text) and the wearer ID (last)
	 */
	public ArrayList mapObjectToRow(Object value) {
		WearerEmployment we = (WearerEmployment) value;
		Wearer wearer = we.getWearer() != null ? we.getWearer() : we.getDTOWearer();
		DistributionPoint dp = we.getDistributionPoint();
		Department department = dp == null ? null : dp.getDepartment();
		CostCenter costCenter = dp == null ? null : (dp.getCostCenter() != null ? dp.getCostCenter() : department == null ? null : department.getCostCenter());
		Locker locker = we.getLocker();
		WearerFunction function = we.getWearerFunction();
		GarmentDispenser dispenser = we.getGarmentDispenser();
		DeliveryPoint deliveryPoint = we.getDeliveryPoint();
		Flag flag = we.getFlag() != null ? we.getFlag() : wearer == null ? null : wearer.getFlag();
		ArrayList row = new ArrayList(35);
		row.add(Long.valueOf(we.getID()));
		row.add(wearer == null ? null : Long.valueOf(wearer.getWearerNumber()));
		row.add(wearer == null ? null : wearer.getSearchName());
		row.add(wearer == null ? null : wearer.getFullName());
		row.add(Integer.valueOf(we.getSequenceNumber()));
		row.add(department == null ? null : department.getDescription());
		row.add(locker == null ? null : locker.getBank());
		row.add(locker == null ? null : locker.getLocker());
		row.add(function == null ? null : function.getCode());
		row.add(function == null ? null : function.getDescription());
		row.add(dispenser == null ? null : dispenser.getCode());
		row.add(dispenser == null ? null : dispenser.getDescription());
		row.add(deliveryPoint == null ? null : deliveryPoint.getCode());
		row.add(deliveryPoint == null ? null : deliveryPoint.getDescription());
		row.add(wearer == null ? null : wearer.getEmblemName());
		row.add(wearer == null ? null : wearer.getCustomerEmployeeNumber());
		row.add(wearer == null ? null : String.valueOf(wearer.getSex()));
		row.add(wearer == null ? null : Boolean.valueOf(wearer.isDummyForPool()));
		row.add(wearer == null ? null : wearer.getDateActive());
		row.add(wearer == null ? null : wearer.getDateInactive());
		row.add(wearer == null ? null : wearer.getRemark());
		row.add(flag == null ? null : flag.getCode());
		DescriptionObject flagDescription = flag == null ? null : flag.getDescription(language);
		row.add(flagDescription == null ? null : flagDescription.getDescription());
		row.add(department == null ? null : Long.valueOf(department.getNumber()));
		row.add(appServer == null ? null : appServer.getSysUserName(we.getSystemUserID()));
		row.add(we.getTimestamp());
		row.add(wearer == null ? null : wearer.getFirstName());
		row.add(we.getCardNumber());
		row.add(Integer.valueOf(we.getDispenseCredit()));
		row.add(dp == null ? null : Long.valueOf(dp.getDistributionPointNumber()));
		row.add(dp == null ? null : dp.getDescription());
		row.add(costCenter == null ? null : costCenter.getCode());
		row.add(costCenter == null ? null : costCenter.getDescription());
		row.add(usesCode(we));
		row.add(wearer == null ? null : Long.valueOf(wearer.getID()));
		return row;
	}

	/** @return the code of how the wearer gets the garments: external locker, locker, garment dispenser or delivery point */
	private static String usesCode(WearerEmployment we) {
		if (we.getExternalLocker() != null)
			return USES_EXTERNAL_LOCKER;
		if (we.getLocker() != null)
			return USES_LOCKER;
		if (we.getGarmentDispenser() != null)
			return USES_GARMENT_DISPENSER;
		return USES_DELIVERY_POINT;
	}
}
