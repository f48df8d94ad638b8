/*
 * Rebuilds a customer's prep charge prices from the compliancy detail rows, keeps only those that
 * are in effect or still to come, and saves them. The filtered list feeds three results: the Y/N
 * CHARGEPRECHARGES flag on the customer, the price replacement done by the customer manager, and
 * the list set on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnforcePrepChargePrice implements EnforceRuleForField
{

    public EnforcePrepChargePrice()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        ArrayList<CustomerPrepCharge> contractPrices = new ArrayList<>();
        Date today = new Date(System.currentTimeMillis());
        // Each detail row holds the price as text in description1 and an optional reason code in
        // description2; a non-numeric price throws NumberFormatException before any write.
        for (DTOContractCompliancyDetails d : contractCompliancyHistory)
        {
            CustomerPrepCharge customerPrice = new CustomerPrepCharge();
            customerPrice.setPrice(Double.valueOf(d.getDescription1()));
            if (d.getDescription2() != null)
            {
                // Only the reason code's ID is kept, wrapped in a new ReasonCode.
                customerPrice.setReasonCode(new ReasonCode(d.getDescription2().getID()));
            }
            customerPrice.setStartDate(d.getStartDate());
            customerPrice.setCustomer(new Customer(dto.getID()));
            contractPrices.add(customerPrice);
        }
        ArrayList<CustomerPrepCharge> customerPriceList = new ArrayList<>();
        if (!contractPrices.isEmpty())
        {
            // newest first: keep the latest price already in effect (moved to today) and every future one
            contractPrices.sort((p1, p2) -> ABSUtil.compareSQLDates(p2.getStartDate(), p1.getStartDate()));
            boolean found = false;
            for (Iterator<CustomerPrepCharge> it = contractPrices.iterator(); it.hasNext();)
            {
                CustomerPrepCharge price = it.next();
                // This is the same selection as in the label layout rule: starts of 30 days ago, 2
                // days ago and 7 days ahead keep the +7 price and the -2 price moved to today, and
                // drop the -30 price.
                if (!found && ABSUtil.compareSQLDates(price.getStartDate(), today) != 1)
                {
                    price.setStartDate(ABSUtil.compareSQLDates(price.getStartDate(), today) < 0 ? today : price.getStartDate());
                    customerPriceList.add(price);
                    found = true;
                }
                else if (ABSUtil.compareSQLDates(price.getStartDate(), today) != -1)
                {
                    customerPriceList.add(price);
                }
            }

        }
        // The flag is N only when the history is empty, since any non-empty history leaves at
        // least one price in the list.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CHARGEPRECHARGES", "Customer_ID", dto.getID(), (customerPriceList != null && customerPriceList.size() > 0) ? "Y" : "N");
        ProxyAppServer.getInstance().getCustomerMgr().enforceCustomerPrices(dto.getID(), customerPriceList, CustomerPrepCharge.class);
        dto.setCustomerPrepChargePrices(customerPriceList);
    }
}
