/*
 * A price field that doubles as a compliancy field: it holds the prices currently defined for an
 * object and tells whether a reference list of prices, passed in as the value, still matches them.
 * isCompliant first settles the null cases, then sorts both lists by start date and runs
 * compareObjects in both directions, so each list must cover the other. Only prices that have not
 * yet ended take part, and active prices are matched on end date rather than start date. Saving
 * prices stores the saved list back into the field and then asks the attached compliancy label to
 * refresh, so setCompliancyLabel must have been called before any save.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.forms.contract.ContractCompliancyDetailsDialog;
import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JABSCompliancyPriceField extends JABSPriceField implements ICompliancyField
{
    
    /**
     * Attached through setCompliancyLabel; saveAllPrices calls refreshCompliancy on it, so it has
     * to be set before prices are saved.
     */
    private JABSCompliancyLabel label;
    
    public JABSCompliancyPriceField(JABSPresentationObjectGeneric parentDataEntryForm, String componentName)
    {
        super(parentDataEntryForm);
        
        // Null, empty and whitespace-only names are rejected because the name becomes the Swing
        // component name that getComponentName hands back as this field's identifier.
        if (componentName == null || "".equals(componentName.trim()))
        {
            throw new IllegalArgumentException("Invalid componentName argument!");
        }
        
        this.setName(componentName);
    }
    
    /**
     * @return parentDataEntryForm
     */
    public JABSPresentationObjectGeneric getParentDataEntryForm()
    {
        return super.parentDataEntryForm;
    }

    @Override
    public String getComponentName()
    {
        return this.getName();
    }

    @Override
    public void setCompliancyLabel(JABSCompliancyLabel label)
    {
        this.label = label;
    }

    @Override
    public boolean isCompliant(Object value)
    {
        // The value must be an ArrayList of IPOPrice; any other type fails here with a
        // ClassCastException.
        ArrayList<IPOPrice> priceList = (ArrayList<IPOPrice>) value; //Check the ones that are used for compliancy
        ArrayList<IPOPrice> currentPriceList = super.getAllPrices();//Check the current price list (if applicable)
        
        // Exactly one null list means non-compliant and two null lists mean compliant. Two empty
        // lists fall through to compareObjects, which then loops zero times and returns true.
        if ((priceList == null && currentPriceList != null) || (priceList != null && currentPriceList == null))
        {
            return false;
        }
        else if (priceList == null && currentPriceList == null)
        {
            return true;
        }
        
        // Both lists are sorted in place, because compareObjects takes each entry's end date from
        // the start date of the entry after it. The value list and the list from getAllPrices are
        // therefore left reordered.
        Collections.sort(priceList, new Comparator<IPOPrice>()
                                    {
                                        @Override
                                        public int compare(IPOPrice p1, IPOPrice p2)
                                        {
                                            return ABSUtil.compareSQLDates(p1.getStartDate(), p2.getStartDate());
                                        }
                                    });

        Collections.sort(currentPriceList, new Comparator<IPOPrice>()
                                           {
                                               @Override
                                               public int compare(IPOPrice p1, IPOPrice p2)
                                               {
                                                   return ABSUtil.compareSQLDates(p1.getStartDate(), p2.getStartDate());
                                               }
                                           });
        // Both directions are needed: if the current list holds an extra future price that the
        // value lacks, only the second call finds it unmatched.
        return (compareObjects(priceList, currentPriceList) && compareObjects(currentPriceList, priceList));
    }

    /**
     * Checks that every price of priceList1 that has not ended yet has a matching price in priceList2.
     * Both lists must be sorted on start date.
     */
    private boolean compareObjects(ArrayList<IPOPrice> priceList1, ArrayList<IPOPrice> priceList2)
    {
        // Example: list1 holds A, which started last month at 10.0, and B, which starts next month
        // at 12.0. A ends when B starts, so A is checked and, being active, matches any list2
        // entry with that same end date, price 10.0 and an equal reason code. B ends at the max
        // date and matches only on the same start, the max end and 12.0.
        for (int index1 = 0 ; index1 < priceList1.size(); index1++)
        {
            boolean compliant = false;
            // The last entry in start order has no successor, so it is treated as open-ended up to
            // the ABS maximum date.
            Date endDate1 = ABSUtil.getABSMaxDate();
            
            if ((index1+1) < priceList1.size())
            {
                endDate1 = priceList1.get(index1+1).getStartDate();
            }
            
            // Entries that ended before today are skipped. An entry whose end equals today still
            // counts, because the test is >= 0.
            if (ABSUtil.compareSQLDates(endDate1, new Date(System.currentTimeMillis())) >= 0)
            {
                Date startDate1 = priceList1.get(index1).getStartDate();
                double price1 = priceList1.get(index1).getPrice();
                ReasonCode reasonCode1 = ContractCompliancyDetailsDialog.getReasonCodeFromPrice(priceList1.get(index1));

                for (int index2 = 0; index2 < priceList2.size(); index2++)
                {
                    Date endDate2 = ABSUtil.getABSMaxDate();
                    
                    if ((index2+1) < priceList2.size())
                    {
                        endDate2 = priceList2.get(index2+1).getStartDate();
                    }
                    
                    Date startDate2 = priceList2.get(index2).getStartDate();
                    double price2 = priceList2.get(index2).getPrice();
                    ReasonCode reasonCode2 = ContractCompliancyDetailsDialog.getReasonCodeFromPrice(priceList2.get(index2));
                    
                    // An entry that starts today or earlier counts as active.
                    if (ABSUtil.compareSQLDates(startDate1, new Date(System.currentTimeMillis()))<= 0)
                    {
                        compliant = ABSUtil.compareSQLDates(endDate1, endDate2)== 0;
                        //Active price ... the start date does not matter, only the end date, price and reason code
                    }
                    else
                    {
                        compliant = (ABSUtil.compareSQLDates(startDate1, startDate2)== 0 && ABSUtil.compareSQLDates(endDate1, endDate2)== 0);
                        //Compliant if and only if dates, price and reason code are the same
                    }
                    
                    // Prices are compared with exact double equality. Reason codes match only when
                    // both are null or both are non-null and equal.
                    compliant = compliant && price1 == price2 && ((reasonCode1 != null && reasonCode2 != null && reasonCode1.equals(reasonCode2)) || (reasonCode1 == null && reasonCode2 == null));
                    
                    if (compliant)
                    {
                        break;
                    }
                }
                
                // One relevant entry without a match fails the whole comparison, so no later
                // entries are examined.
                if (!compliant)
                {
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * This is used to initialise an Array of contract compliancy details for prices 
     * 
     * @return 
     */
    public List<DTOContractCompliancyDetails> getContractCompliancyPrices() 
    {
        // With no prices, or an empty price list, an empty list is returned instead of null.
        if (super.getAllPrices() != null && super.getAllPrices().size() > 0)
        {
            return ContractCompliancyDetailsDialog.createContractCompliancyDetailsForPrice(super.getAllPrices());
        }
        else
        {
            return new ArrayList<DTOContractCompliancyDetails>();
        }
    }

    @Override
    public ArrayList getAllPricesToPopulatePriceTable()
    {
        // The table is filled from getAllDefinedPrices, not from getAllPrices, which the
        // compliancy check uses.
        return getAllDefinedPrices();
    }

    @Override
    public PersistentObject getParentPO() 
    {
        return super.parentPO;
    }

    @Override
    public int getMode() 
    {
        return super.mode;
    }

    @Override
    public ArrayList saveAllPrices(long parentID, ArrayList allPrices) throws Exception 
    {
        // The saved list replaces the field's prices before the label refresh, so the refresh runs
        // only after the field holds what was just saved.
        ArrayList list = super.saveAllPrices(parentID, allPrices);
        super.setAllPrices(list);
        getAllDefinedPrices();
        this.label.refreshCompliancy();
        
        return list;
    }

  }
