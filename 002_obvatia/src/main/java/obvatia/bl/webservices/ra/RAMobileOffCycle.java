/*
 * Builds the customer list sent to an RA mobile device for a set of routes. The original route IDs
 * are joined into one comma-separated list for a single customer query. Each returned customer is
 * then filled with its driving days for the current plant, AR aging amounts, last payment and
 * business hours. Any failure while building the list makes the method return null rather than a
 * partial list, while errors in the payment lookup are only logged for that customer.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.garment.MobileDevice;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RAMobileOffCycle extends RouteAssistantMobileBasicWS {


	public List<CustomerDTO> exportAllCustomers(List<RouteDTO> routeControlDTOList,MobileDevice mobileDevice,Date minRouteDate) throws ServerArchipelException {
		List<CustomerDTO> customerDTOList = new ArrayList<CustomerDTO>();
		List<CustomerDTO> customerDTOListWithoutAra = null;
		RouteDTO routeControl = null;
		CustomerDTO customerDTO = null;
		StringBuffer routeControlIDList = new StringBuffer();

		// Joins the IDs in list order, e.g. routes with original IDs 5 and 7 give "5,7"; an empty
		// route list gives an empty string.
		ListIterator<RouteDTO> routIt = routeControlDTOList.listIterator();

		try {


			while (routIt.hasNext()) {
				routeControl = routIt.next();
				if ("".equals(routeControlIDList.toString()))
					routeControlIDList.append(routeControl.getOriginalRouteID());
				else
					routeControlIDList.append(",").append(routeControl.getOriginalRouteID());
			}
			
			// The query returns customers without aging or payment data; the loop below adds them.
			customerDTOListWithoutAra = pdCustomer.getAllCustomersForRa(routeControlIDList.toString(), mobileDevice,minRouteDate);
			
		
			ListIterator<CustomerDTO> customerDTOIt = customerDTOListWithoutAra.listIterator();
			
			while (customerDTOIt.hasNext()) {
				customerDTO = customerDTOIt.next();
				String daysList = pdRoute.getAllDrivingsDaysForCustAndPlant(customerDTO.getId(),getPlant().getID()); 
				customerDTO.setRouteDays(daysList);
				

				// Aging is limited to open transactions of this customer that are not child
				// consolidations.
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("open", 1, "null", 9);
				sc.addCondition("customer", 1, Long.valueOf(customerDTO.getId()), 9);
				sc.addCondition("not_child_consolid", 1, "null", 9);

				ArrayList<ARTransaction> data = null;

				ARAgingControlDTO arAgingControlDTO = billingService.getFinancialAggingInformation(sc);
				customerDTO.setAgingCurent(arAgingControlDTO.getAmountCurrent());
				customerDTO.setAging30(arAgingControlDTO.getAmount30());
				customerDTO.setAging60(arAgingControlDTO.getAmount60());
				customerDTO.setAging90(arAgingControlDTO.getAmount90());
				customerDTO.setAging120(arAgingControlDTO.getAmount120());
				customerDTO.setOpenCredit(arAgingControlDTO.getAmountUnapplied());

				setPaymentData(customerDTO);
				customerDTO.setBusinessHoursList(exportAllBusinessHoursData(null, customerDTO));
			
				customerDTOList.add(customerDTO);
			}

		} catch (Exception ex) {
			// Customers already built are discarded; the caller receives null.
			writeError("Error exportAllCustomers from ABSSolute ! ", ex);
			customerDTOList = null;
		}

		return customerDTOList;

	}
	
	/**
	 * Scans every AR transaction of the customer and keeps the date, remit number and amount of
	 * the one with the latest date.
	 */
	private void setPaymentData(CustomerDTO customerDTO) throws ServerArchipelException {
		Date lastPaymentDate = null;
		double lastPaymentAmount = 0;
		String lastPaymentNumber = null;
		List<ARTransaction> arTransactionList = null;
		ARTransaction at = null;
		try {
			arTransactionList = pdARTransaction.getAllArTransactionForCustomerForRa(customerDTO.getId());

			ListIterator<ARTransaction> arTransactionIt = arTransactionList.listIterator();

			// keep the data of the most recent transaction
			while (arTransactionIt.hasNext()) {
				at = arTransactionIt.next();

				// The test is strictly less than, so of several transactions on the same latest
				// date the one listed first is kept.
				if (ABSUtil.compareSQLDates(lastPaymentDate, at.getArtransactionDate()) < 0) {
					lastPaymentDate = at.getArtransactionDate();
					// A newer transaction without a remit id clears the number, and its
					// amount and date replace the older ones.
					if (at.getRemitIdentification() != null)
						lastPaymentNumber = at.getRemitIdentification();
					else
						lastPaymentNumber = null;
					lastPaymentAmount = at.getAmount();
				}
			}
			// With no transactions the date stays null, the number null and the amount 0.
			customerDTO.setLastPaymentDate(ABSUtil.fromDateToLong(lastPaymentDate));
			customerDTO.setLastPaymentNumber(lastPaymentNumber);
			customerDTO.setLastPaymentAmount(lastPaymentAmount);
		} catch (Exception ex) {
			// The error is only logged, so the customer is still exported with whatever payment
			// fields were set before it.
			writeError("Error setting payment Data for customerID " + customerDTO.getId(), ex);
		}
	}
	

}
