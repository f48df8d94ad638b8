package obvatia.bl.scan;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.scan.IPDCGPBatch;
import obvatia.dal.scan.IPDUniqueItemReturnRent;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {

	protected IPDUniqueItemReturnRent pdUniqueItemReturnRent;
	
	protected IPDCGPBatch pdCGPBatch;
	
	protected PlantProcess plantProcess = null;

	protected java.sql.Date lotDeliveryDate = null;

	boolean hasCGPWorkSpots;

	/**
	 * Creates one return rent record per week to be charged for the item.
	 * 
	 * @throws ServerArchipelException
	 */
	protected void createUniqueItemReturnRent(UniqueItem uniqueitem,
			java.sql.Date currentDate, boolean minRent, Customer cust)
			throws ServerArchipelException {

		int noOfWeeks = 0;
		int noOfWeeksInCirc = 0;
		int noOfWeeksLeft = 0;
		int noOfWeeksMinRent = 0;
		int noOfWeeksLeftMinRent = 0;
		java.sql.Date startDateReturnRent = currentDate;
		java.sql.Date endDateReturnRent = null;

		int minReturnRentPriority = AppServer.getInstance()
				.getIntSettingValue(
						getSession().getCurrentBusinessUnit().getPlant(),
						"MINRENTRETURNRENTPRIORITY");

		if (cust != null) {
			if (!minRent) {
				noOfWeeks = cust.getReturnRentWeeks();
				if (cust.getAllowChargeMinRent() == 1
						&& cust.getMinRentWeeks() > 0
						&& uniqueitem.getUniqueItemFixedInfo() != null
						&& uniqueitem.getUniqueItemFixedInfo()
								.getLastIssueDate() != null) {
					noOfWeeksMinRent = cust.getMinRentWeeks();
					// Whole weeks since last issue, e.g. 23 days gives 3 weeks in circulation.
					noOfWeeksInCirc = ABSUtil.getNoDaysInBetween(currentDate,
							uniqueitem.getUniqueItemFixedInfo()
									.getLastIssueDate()) / 7;
					// Min rent weeks still due; with 8 min weeks and 3 in circulation, 5 remain
					// and the min rent ends 28 days from currentDate.
					noOfWeeksLeftMinRent = noOfWeeksMinRent - noOfWeeksInCirc;
					java.sql.Date endDateMinRent = ABSUtil.getDatePlusDays(
							currentDate, (noOfWeeksLeftMinRent - 1) * 7);
					// The priority only applies while min rent still covers the current date.
					if (ABSUtil.compareSQLDates(startDateReturnRent,
							endDateMinRent) <= 0) {
						switch (minReturnRentPriority) {
						// Return rent is reduced by the min rent weeks left; if none remain,
						// noOfWeeks becomes zero or negative and no records are written.
						case 1:
							noOfWeeksLeft = noOfWeeks - noOfWeeksLeftMinRent;
							if (noOfWeeksLeft > 0) {
								noOfWeeks = noOfWeeksLeft;
								startDateReturnRent = endDateMinRent;
								endDateReturnRent = ABSUtil.getDatePlusDays(
										startDateReturnRent,
										(noOfWeeksLeft) * 7);
							} else {
								noOfWeeks = noOfWeeksLeft;
							}
							break;
						// Both charges run in parallel from the current date.
						case 2:
							break;
						// Return rent starts the week after min rent ends and keeps its full
						// length.
						case 3:
							startDateReturnRent = ABSUtil.getDatePlusDays(
									endDateMinRent, 7);
							endDateReturnRent = ABSUtil.getDatePlusDays(
									startDateReturnRent, (noOfWeeks - 1) * 7);
							break;
						}

					}
				}
			} else {
				// Charges only the min rent weeks not yet spent in circulation; the result may be
				// zero or negative.
				noOfWeeks = cust.getMinRentWeeks();
				if (uniqueitem.getUniqueItemFixedInfo() != null
						&& uniqueitem.getUniqueItemFixedInfo()
								.getLastIssueDate() != null) {
					noOfWeeksInCirc = ABSUtil.getNoDaysInBetween(currentDate,
							uniqueitem.getUniqueItemFixedInfo()
									.getLastIssueDate()) / 7;
					noOfWeeksLeft = noOfWeeks - noOfWeeksInCirc;
					noOfWeeks = noOfWeeksLeft;
				}
			}
		}

		// Default period: noOfWeeks weeks starting at currentDate, the end being the first day of
		// the last week.
		if (endDateReturnRent == null) {
			endDateReturnRent = ABSUtil.getDatePlusDays(currentDate,
					(noOfWeeks - 1) * 7);
		}

		// One record per rent week; zero or negative noOfWeeks (e.g. min rent already used up)
		// creates none.
		for (int w = 0; w < noOfWeeks; w++) {
			UniqueItemReturnRent uniqueItemReturnRent = new UniqueItemReturnRent();
			uniqueItemReturnRent.setUniqueItemLink(new UniqueItemLink(
					uniqueitem.getID()));
			uniqueItemReturnRent.setReturnRentType(minRent ? 2 : 1);
			uniqueItemReturnRent.setCustomerLink(new CustomerLink(uniqueitem
					.getCustomer().getID()));
			// Assumes a non-pool item with a wearer employment; any other item fails with
			// ClassCastException.
			uniqueItemReturnRent.setWearerEmploymentLink(new WearerEmploymentLink(
					((UniqueItemNonPool) uniqueitem).getWearerEmployment()
							.getID()));
			uniqueItemReturnRent.setProduct(uniqueitem
					.getSubstituteProduct() == null ? uniqueitem.getProduct()
					: uniqueitem.getSubstituteProduct());
			uniqueItemReturnRent
					.setSizeDefinition(uniqueitem.getSubstituteSizeDefinition() == null ? uniqueitem
							.getSizeDefinition() : uniqueitem
							.getSubstituteSizeDefinition());
			uniqueItemReturnRent.setFinishingMethod(uniqueitem
					.getFinishingMethod());
			uniqueItemReturnRent.setOutofcircDate(currentDate);
			uniqueItemReturnRent.setEndDateReturnRent(endDateReturnRent);
			// Year and week come from the shifted date so a period crossing the year end gets the
			// right year.
			uniqueItemReturnRent.setRentYear(ABSUtil
					.getYearNumber(ABSUtil.getDatePlusDays(
							startDateReturnRent, w * 7)));
			uniqueItemReturnRent
					.setRentWeek(ABSUtil.getWeekNumber(ABSUtil
							.getDatePlusDays(startDateReturnRent, w * 7)));

			// A duplicate for the same item, customer and week fails on create and is only logged,
			// so the remaining weeks are still written.
			try {
				pdUniqueItemReturnRent.create(uniqueItemReturnRent);
			} catch (Exception e) {
				ExceptionHandlerServer
						.addToLog("The uniqueItemReturnRent already exists because the item is returned in the same week to the same customer!");
			}
		}
	}

	protected long createCGPBatch(int cartNumber, int batchNumber)
			throws ServerArchipelException {
		CGPBatch cgpBatch = new CGPBatch();
		cgpBatch.setBatchNumber(batchNumber);
		cgpBatch.setWashingProcess(null);

		// New batches start on the soil side with zero weight and status 0; clean side fields stay
		// empty until later.
		cgpBatch.setSoilWorkstation(getSession().getWorkstation());
		cgpBatch.setSoilSystemUser(new SysUserProfile(getSession()
				.getSysUserProfile().getID()));
		cgpBatch.setSoilTimestamp(new java.sql.Timestamp(System
				.currentTimeMillis()));
		cgpBatch.setWeight(0.00);
		cgpBatch.setDistrict(getSession().getWorkstation().getCgpDistrict());
		cgpBatch.setCleanWorkstation(null);
		cgpBatch.setCleanSystemUser(null);
		cgpBatch.setCleanTimestamp(null);
		cgpBatch.setCartNumber(cartNumber);
		cgpBatch.setStatus(0);
		pdCGPBatch.create(cgpBatch);

		return cgpBatch.getID();

	}

	/***
	 * derive sorting string from sort definition field in customer for
	 * uniqueitem
	 * 
	 * @param ui
	 *            UniqueItem
	 * @return the sorting string, or null if none can be derived
	 */
	protected String getSortingSystemStringForCGP(UniqueItem ui) {
		String result = null;

		// Without CGP work spots no sorting string is produced.
		if (!hasCGPWorkSpots) {
			return null;
		}

		if (ui == null || ui.getCustomer() == null) {
			return null;
		}
		UniqueItemNonPool uinp = null;
		if (ui instanceof UniqueItemNonPool)
			uinp = ((UniqueItemNonPool) ui);
		// a level whose data is missing falls through to the next level
		switch (ui.getCustomer().getCgpSortDefinition()) {

		case 0:
			if (ui.getCustomer() != null)
				return String.valueOf(ui.getCustomer().getNumber());		

		case 1:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getDistributionPoint() != null
					&& uinp.getWearerEmployment().getDistributionPoint()
							.getDepartment() != null) {
				return String.valueOf(uinp.getWearerEmployment()
						.getDistributionPoint().getDepartment().getNumber());
			}

		case 2:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getLocker() != null) {
				return uinp.getWearerEmployment().getLocker().getBank();
			}

		case 3:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getLocker() != null) {
				return ABSUtil.getFixLengthString(uinp.getWearerEmployment()
						.getLocker().getBank(), 6)
						+ (uinp.getWearerEmployment().getLocker().getLocker());
			}

		case 4:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getWearer() != null) {
				return String.valueOf(uinp.getWearerEmployment().getWearer()
						.getWearerNumber());
			}

		case 5:
			if (ui instanceof UniqueItemNonPool
					&& uinp.getWearerEmployment() != null
					&& uinp.getWearerEmployment().getWearer() != null
					&& uinp.getWearerEmployment().getWearer().getFullName() != null) {
				// falls before A, fall between A and B, fall between B and C
				String ssWearerNameGrouping = "";
				try {
					ssWearerNameGrouping = AppServer.getInstance()
							.getStringSettingValue(
									plantProcess == null ? getSession()
											.getCurrentBusinessUnit()
											.getPlant() : plantProcess
											.getPlant(),
									"WEARERNAMEGROUPING");
				} catch (ServerArchipelException e1) {
					ExceptionHandlerServer.handleWithLogOnly(e1,
							"Error getting system setting WEARERNAMEGROUPING!");
				}

				if (ssWearerNameGrouping != null
						&& !ssWearerNameGrouping.equals(""))
				{
					char wearerNamefirstChar = uinp.getWearerEmployment()
							.getWearer().getFullName().charAt(0);
					char group = '-';
					char [] wearerNameGrouping = ssWearerNameGrouping.toCharArray();
					int i=0;
					// The setting lists group start letters in ascending order; the last one not
					// above the first name letter wins, e.g. "AHP" with "Miller" gives "H", with
					// "Adams" gives "A", and a name before the first letter gives "-".
					while (i<wearerNameGrouping.length && wearerNameGrouping[i]<=wearerNamefirstChar)
					{
						group = wearerNameGrouping[i];
						i++;
					}
					return String.valueOf(group);
				}
				else
					return "-";

			}
		case 6:
			if (ui.getProduct() != null) {
				return ui.getProduct().getCode();
			}
		case 7:
			if (ui.getProduct() != null && ui.getSizeDefinition() != null) {
				return ABSUtil.getFixLengthString(ui.getProduct().getCode(),
						12)
						+ (ui.getSizeDefinition().getCode());
			}
		}
		return result;
	}
	/**
	 * Get the Session through the holder class of Session
	 * 
	 * @return the current Session
	 */
	protected Session getSession() {
		return AppServer.getCurrentSession();
	}
	
	public void setLotDeliveryDate(java.sql.Date lotDeliveryDate) {
		this.lotDeliveryDate = lotDeliveryDate;
	}



}
