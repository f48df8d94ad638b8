package obvatia.bl.webservices.ra;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.GarmentIdDTO;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.WearerDTO;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Garment ordering on the route assistant's handheld: the wearers and their inventories of the
 * customers on the routes (customers with more wearers than the MAXWEARERSPDA setting allows get
 * none) and the inactive wearers.
 */
@Service
@Scope("prototype")
public class RAMobileGarmentOrdering extends RouteAssistantMobileBasicWS {

	/**
	 * The customers of the list that have no more active permanent wearers than MAXWEARERSPDA; a
	 * setting of 0 or less sets no limit. The given list is left as it is.
	 */
	public List<Long> getCustomerListWithMaxPermittedNumberOfWearers(List<Long> customerIDList, Date routeDate) throws Exception {
		if (customerIDList == null) {
			return null;
		}
		List<Long> customers = new ArrayList<Long>(customerIDList);
		if (getMaxWearersPDA() <= 0) {
			return customers;
		}
		return pdWearer.getCustListWithMaxActivePermWearersForRA(customers, routeDate, getMaxWearersPDA());
	}

	/**
	 * The wearers of the customers with their inventories and the work orders of the last days of
	 * the RASHOWWOFORLASTXDAYS setting (none when it is not defined).
	 */
	public List<WearerDTO> exportWearersAndWearerInvForRA(List<Long> customerIDList, Date minRouteDate, long routeControlID)
			throws Exception {
		int showWoForLastXDays = 0;
		try {
			showWoForLastXDays = AppServer.getInstance().getIntSettingValue(getPlant(), "RASHOWWOFORLASTXDAYS");
		} catch (Exception e) {
			writeError("System setting RASHOWWOFORLASTXDAYS is not defined");
		}
		return pdWearer.getAllWearersAndWearerInventoriesForRA(customerIDList, minRouteDate, routeControlID, showWoForLastXDays);
	}

	public List<InactiveWearerDTO> exportInactiveWearersForRA(List<Long> customerIDList, Date minRouteDate) throws Exception {
		return pdWearer.getInactiveWearersForRA(customerIDList, minRouteDate);
	}

	/**
	 * The garments in the wearers' inventories of the customers on the routes. No difference
	 * between the app versions is known for them, so every version gets the same list.
	 */
	public List<GarmentIdDTO> fillGarmentIdDTOBasedOnRAVersion(List<RouteControl> routeControlList, double raVersion, Date minRouteDate)
			throws Exception {
		List<Long> customerIDList = new ArrayList<Long>();
		List<Customer> customers = pdRouteControl.getAllCustomerForRC(routeControlList, true);
		if (customers != null) {
			for (Customer customer : customers) {
				customerIDList.add(Long.valueOf(customer.getID()));
			}
		}
		return pdWearer.getGarmentIDsForRA(customerIDList);
	}
}
