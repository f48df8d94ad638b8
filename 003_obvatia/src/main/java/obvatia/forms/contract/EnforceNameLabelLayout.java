/*
 * Applies the contract's name label layout to a customer and replaces the customer's label layout
 * prices with prices taken from the contract. enforceContractCustomers updates the column and the
 * DTO, then for a non-null value uses constructCustomerPriceList to copy and filter the contract
 * prices before handing them to the customer manager.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractPrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnforceNameLabelLayout implements EnforceRuleForField
{

    public EnforceNameLabelLayout()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        // A non-null value of another type skips the column and DTO update but still reaches the
        // price step below.
        if (fieldValue instanceof LabelLayout || fieldValue == null)
        {
            ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "namelabellayout_id", "Customer_ID", dto.getID(), fieldValue != null ? ((LabelLayout) fieldValue).getID() : null);
            dto.setNameLabelLayout((LabelLayout) fieldValue);
        }
        ArrayList<CustomerLabelLayoutPrice> customerPriceList = null;
        // With a null layout the list stays null and is passed to enforceCustomerPrices unchanged.
        if (fieldValue != null)
        {
            customerPriceList = constructCustomerPriceList(dto, currentContract);
            // The column update above has already been made, so a failed price load changes the
            // layout but leaves the prices as they were.
            if (customerPriceList == null)
            {
                return;
            }
        }
        ProxyAppServer.getInstance().getCustomerMgr().enforceCustomerPrices(dto.getID(), customerPriceList, CustomerLabelLayoutPrice.class);
    }

    /**
     * Each ContractPrice is copied field by field into a CustomerLabelLayoutPrice whose parent is
     * the customer; a contract with no prices gives an empty list.
     */
    private ArrayList<CustomerLabelLayoutPrice> constructCustomerPriceList(DTOCustomerContractCompliancy dto, long currentContract)
    {
        ArrayList<ContractPrice> contractPrices = new ArrayList<>();
        try
        {
            // If loading fails, the error is reported and null is returned.
            contractPrices = ProxyAppServer.getInstance().getGarmentMgr().getAllPrices(currentContract, "CONTRACTNAMELABELLAYOUTPRICE");
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandler.handle(e);
            return null;
        }
        Date today = new Date(System.currentTimeMillis());
        ArrayList<CustomerLabelLayoutPrice> customerPriceList = new ArrayList<>();
        if (!contractPrices.isEmpty())
        {
            // newest first: keep the latest price already in effect (moved to today) and every future one
            contractPrices.sort((p1, p2) -> ABSUtil.compareSQLDates(p2.getStartDate(), p1.getStartDate()));
            boolean found = false;
            for (Iterator<ContractPrice> it = contractPrices.iterator(); it.hasNext();)
            {
                ContractPrice price = it.next();
                CustomerLabelLayoutPrice custprice = new CustomerLabelLayoutPrice();
                custprice.setLabelType(price.getPriceType());
                custprice.setPrice(price.getPrice());
                custprice.setStartDate(price.getStartDate());
                custprice.setSystemUserID(price.getSystemUserID());
                custprice.setTimestamp(price.getTimestamp());
                custprice.setDbFlag(price.getDbFlag());
                custprice.setParentPriceObject(new Customer(dto.getID()));
                // Example: with starts 40 days ago, 10 days ago and 5 days ahead, the order is +5,
                // -10, -40. +5 fails this test and is kept below, -10 is the first start not in
                // the future and is kept with its start moved to today, and -40 is dropped.
                if (!found && ABSUtil.compareSQLDates(price.getStartDate(), today) != 1)
                {
                    // A price starting exactly today keeps its own date; only a past start is
                    // moved up.
                    custprice.setStartDate(ABSUtil.compareSQLDates(price.getStartDate(), today) < 0 ? today : price.getStartDate());
                    customerPriceList.add(custprice);
                    found = true;
                }
                else if (ABSUtil.compareSQLDates(price.getStartDate(), today) != -1)
                {
                    customerPriceList.add(custprice);
                }
            }

        }
        return customerPriceList;
    }
}
