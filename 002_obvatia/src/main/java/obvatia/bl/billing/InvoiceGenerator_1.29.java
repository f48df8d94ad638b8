package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.pwb.Client;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance
{
    protected void createMINInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, boolean direct) throws ServerArchipelException
    {
        // Without lines, a minimum line is only built when the run produces minimum-only invoices.
        if ((invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0) && !onlyMinAmountInvoice)
            return;
        double minAmount = 0.0;
        if (direct)
        {
            // The raw minimum is checked for zero here, but the value used below is the
            // header-aware overload, which may differ.
            if (invoiceHeader.getCustomer().getDirectInvMinimumAmount()==0.0)
                return;
            minAmount = invoiceHeader.getCustomer().getDirectInvMinimumAmount();
        }
        else
        {
            if (invoiceHeader.getCustomer().getMinimumInvoiceAmount()==0.0)
                return;
            minAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
        }
        double amount = 0.0;
        boolean existsAtLeastAnInvoiceLineSubjectToMin = false;
        // With no lines at all (only reachable when onlyMinAmountInvoice is set) the full minimum
        // is still charged, so the flag is forced true.
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0)
            existsAtLeastAnInvoiceLineSubjectToMin = true;
        if (invoiceHeader.getInvoiceLines()!=null)
        {
            for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
            {
                InvoiceLine invoiceLine = (InvoiceLine)it.next();
                if (invoiceLine.isSubjectToMinimum())
                {
                    amount += invoiceLine.getAmount();
                    existsAtLeastAnInvoiceLineSubjectToMin = true;
                }
            }
        }
        // A negative total of subject lines, such as a net credit, never triggers a minimum line.
        if (amount < 0.0)
            return;
        // Only lines flagged as subject to the minimum count toward it; if none exist on a
        // non-empty invoice, no minimum line is added.
        if (amount < minAmount && existsAtLeastAnInvoiceLineSubjectToMin)
        {
            InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[17],
                                                               invoiceHeader, res.getString("MIN"),
                                                               getInvLineDescription(invoiceLineTypes[17], invoiceHeader.getCustomer().getLanguage()),
                                                               0.0, 0.0, 0.0, minAmount - amount,
                                                               invoiceHeader.getInvoiceBusinessUnit().getID());
            ArrayList[] allowedTaxGroups = null;
            if (taxDefinition.equals("US") && invoiceHeader.getCustomer().getStates()!=null)
            {
                // Index 0 stays null and indexes 1 to 34 hold the state's tax groups per line
                // type, so the array is indexed by type directly.
                allowedTaxGroups = new ArrayList[35];
                allowedTaxGroups[0] = null;
                for(int ilt=1; ilt<=34; ilt ++)
                {
                    allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt);
                }
            }
            TaxGroup[] taxGroupsOnCust = getTaxGroupPerInvoiceLineType(allowedTaxGroups, invoiceHeader.getCustomer().getID(),
                                                                       invoiceHeader.getCustomer().getCountry().getID(), true);
            Hashtable taxGroupPerInvoiceLineSubtype =
                                                pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
            TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, -1L);
            // Tax group lookup order for the minimum line: customer's setting for type 17, then
            // the country's type*subtype map, then the general default for type 17.
            TaxGroup taxGroup = taxGroupsOnCust[17];
            if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
            {
                // Map keys have the form "type*subtype", the same form used in
                // attachTaxesToInvoiceLinesEU.
                String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
            }
            if (taxGroup==null)
                taxGroup = taxGroups[17];
            invoiceLine.setTaxGroup(taxGroup);

            if (invoiceHeader.getCustomer().isWeeklyMinInvAmount())
            {
                // the missing amount is spread over the covered weeks; the rounding rest goes to the last week
                ArrayList costCenterReportLines = new ArrayList<>();
                ArrayList costCenterInvoiceLines = new ArrayList<>();
                int noWeeks = invoiceHeader.getNoWeeksCovered();
                // Truncated to whole units per week; the fractional part and any weeks beyond
                // noWeeks are not covered here. Example: missing 250.75 over 4 weeks gives 62 per
                // week and 2.75 left over. noWeeks of zero would divide by zero and give infinity
                // or NaN before the cast.
                int amtPerWeek = (int)((minAmount - amount) / noWeeks);
                // The rest is rounded to the currency's invoice decimals and later added to the
                // last week, so the weekly parts sum to the missing amount. With 250.75 over 4
                // weeks: 250.75 - 62*4 = 2.75.
                double extraAmtLastWeek = ABSUtil.round(minAmount - amount - amtPerWeek * noWeeks,
                                                        invoiceHeader.getCurrency().getInvoiceAmountDecimals());
                int minYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getStartDate());
                int minWeek = ABSUtil.getWeekNumber(invoiceHeader.getStartDate());
                int maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate());
                int maxWeek = ABSUtil.getWeekNumber(invoiceHeader.getEndDate());
                // A next-period end date extends the weekly spread past this invoice's own end
                // date.
                if (invoiceHeader.getNextPeriodEndDate()!=null)
                {
                    maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getNextPeriodEndDate());
                    maxWeek = ABSUtil.getWeekNumber(invoiceHeader.getNextPeriodEndDate());
                }
                // Weeks are counted per week-based year, so a range crossing a year boundary is
                // walked year by year using that year's own week count.
                if (minYear == maxYear)
                {
                    for (int week = minWeek; week <= maxWeek; week++)
                        insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, minYear, week, 0.0, amtPerWeek);
                }
                else
                {
                    for (int week = minWeek; week <= ABSUtil.getWeeksInYear(minYear); week++)
                        insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, minYear, week, 0.0, amtPerWeek);
                    for (int year = minYear + 1; year < maxYear; year++)
                    {
                        for (int week = 1; week <= ABSUtil.getWeeksInYear(year); week++)
                            insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, year, week, 0.0, amtPerWeek);
                    }
                    for (int week = 1; week <= maxWeek; week++)
                        insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, maxYear, week, 0.0, amtPerWeek);
                }
                // The rest is added to the last week's existing row through insertOrUpdate rather
                // than written as an extra week.
                if (extraAmtLastWeek != 0.0)
                    insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, maxYear, maxWeek, 0.0, extraAmtLastWeek);
                // A single cost center line carries the whole missing amount, while the report
                // lines carry its weekly split.
                CostCenterInvoiceLine costCenterInvoiceLine = new CostCenterInvoiceLine();
                costCenterInvoiceLine.setCostCenter(defaultCostCenter);
                costCenterInvoiceLine.setQuantity(0.0);
                costCenterInvoiceLine.setAmount(minAmount - amount);
                costCenterInvoiceLines.add(costCenterInvoiceLine);
                invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
                invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            }
            else
                createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
        }
    }
    protected void createRESIDENTIAL_MINInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // Overload without a default cost center, so no cost center records are created.
        createRESIDENTIAL_MINInvoiceLines(proxyPL, logProcessing, invoiceHeader, null);
    }
    protected void createRESIDENTIAL_MINInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter) throws ServerArchipelException
    {
        // Same rule as the general minimum: an empty invoice gets a minimum line only in
        // minimum-only runs.
        if ((invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0) && !onlyMinAmountInvoice)
            return;
        Client client = invoiceHeader.getInvoiceHeaderClient().getClient();
        double minAmount = client.getBillingInfo().getInvoiceCategory().getMinInvoiceAmount();
        if (minAmount == 0.0)
            return;
        double amount = 0.0;
        if (invoiceHeader.getInvoiceLines()!=null)
        {
            for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
            {
                InvoiceLine invoiceLine = (InvoiceLine)it.next();
                if (invoiceLine.isSubjectToMinimum())
                    amount += invoiceLine.getAmount();
            }
        }
        if (amount < 0.0)
            return;
        if (amount < minAmount)
        {
            // The minimum line's business unit comes from the client's invoice category when that
            // has one, otherwise from the invoice header.
            InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[17],
                                                               invoiceHeader, res.getString("MIN"),
                                                               getInvLineDescription(invoiceLineTypes[17], invoiceHeader.getCustomer().getLanguage()),
                                                               0.0, 0.0, 0.0, minAmount - amount,
                                                               client.getBillingInfo().getInvoiceCategory().getBusinessUnit() != null
                                                               ? client.getBillingInfo().getInvoiceCategory().getBusinessUnit().getID()
                                                               : invoiceHeader.getInvoiceBusinessUnit().getID());
            // Unlike the general minimum, no tax group is set here and cost center records are
            // only made when week statistics are on and a cost center is given.
            if (hasWeekStatistics && defaultCostCenter != null)
                createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
        }
    }
    protected void attachTaxesToInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
		// Any tax definition other than "US", including null, is handled by the EU rules.
		if ("US".equals(taxDefinition))
			attachTaxesToInvoiceLinesUS_NO_SC(proxyPL, logProcessing, invoiceHeader);
		else
			attachTaxesToInvoiceLinesEU(proxyPL, logProcessing, invoiceHeader);
    }
    protected void attachTaxesToInvoiceLinesEU(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        if (! invoiceHeader.getCustomer().isTaxable())
            return;
        if (taxableCountry==null)
            return;
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0)
            return;
        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, -1L);
        // when tax group specified, we override the value from TaxGroupPerInvoiceLineType because it takes priority
        TaxGroup[] taxGroupsOnCust = getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), -1L, true);
        // Tax Group overridden by invoice line sub type
        Hashtable taxGroupPerInvoiceLineSubtype =
                                                pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());

        for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();
            TaxGroup taxGroup = null;

            if (invoiceLine.getInvoiceLineType()!=null)
            {
                // Product lines (type IDs 1 and 2) and types 7, 8, 22, 26, 30 and type 5 with a
                // subtype other than 5 take the product branch below; the cast there assumes these
                // lines are InvoiceLineProduct.
                if (invoiceLine.getInvoiceLineType().getID()!=1L &&
                    invoiceLine.getInvoiceLineType().getID()!=2L &&
                    invoiceLine.getInvoiceLineType().getType()!=7 &&
                    invoiceLine.getInvoiceLineType().getType()!=8 &&
                    (invoiceLine.getInvoiceLineType().getType()!=5 || invoiceLine.getInvoiceLineSubType()==5L) &&
                    invoiceLine.getInvoiceLineType().getType()!=22 &&
                    invoiceLine.getInvoiceLineType().getType()!=26 &&
                    invoiceLine.getInvoiceLineType().getType()!=30)
                {
                    // Types 3 and 4 look up the tax group by weighing category; the cast assumes
                    // those lines are InvoiceLineProduct.
                    if (invoiceLine.getInvoiceLineType().getType()!=4 &&
                        invoiceLine.getInvoiceLineType().getType()!=3)
                    {
                        // Types 15 and 16 and type 5 with subtype 5 keep the tax group already set
                        // on the line.
                        if (invoiceLine.getInvoiceLineType().getType()==5 &&
                            invoiceLine.getInvoiceLineSubType()==5L)
                            taxGroup = invoiceLine.getTaxGroup();
                        else if (invoiceLine.getInvoiceLineType().getType()==16)
                            taxGroup = invoiceLine.getTaxGroup();
                        else if (invoiceLine.getInvoiceLineType().getType()==15)
                            taxGroup = invoiceLine.getTaxGroup();
                        else
                        {
                            // The customer's setting for this type takes priority over the subtype
                            // map and the general default.
                            taxGroup = taxGroupsOnCust[invoiceLine.getInvoiceLineType().getType()];
                            if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
                            {
                                String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                                taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
                            }
                            if (taxGroup==null)
                                taxGroup = taxGroups[invoiceLine.getInvoiceLineType().getType()];
                        }
                    }
                    else
                    {
                        InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                        taxGroup = getApplicableTaxGroup(3, invoiceLineProduct.getWeighingCategory().getID(),
                                                         taxableCountry.getID(), invoiceHeader.getCustomer().getID(),
                                                         0, invoiceHeader.getEndDate());
                    }
                }
                else
                {
                    InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                    // A product line without a product gets no product-specific group and falls
                    // through to the fallbacks.
                    if (invoiceLineProduct.getProduct()!=null) {
                        int taxxType = getTaxTypeForCustomerSpecificTax(invoiceLine.getInvoiceLineType().getID(), invoiceLine.getInvoiceLineSubType());
                        taxGroup = getApplicableTaxGroup(2, invoiceLineProduct.getProduct().getID(),
                                                         taxableCountry.getID(), invoiceHeader.getCustomer().getID(),
                                                         taxxType, null);
                    }
                }
                // Any branch that found nothing falls back to the subtype map and then the default
                // for the type, so a null group is still possible only when the default itself is
                // null.
                if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
                {
                    String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                    taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
                }
                if (taxGroup==null)
                    taxGroup = taxGroups[invoiceLine.getInvoiceLineType().getType()];

                invoiceLine.setTaxGroup(taxGroup);
            }
        }
        taxGroups = null;
    }
    protected void attachTaxesToInvoiceLinesUS_NO_SC(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        if (! invoiceHeader.getCustomer().isTaxable())
            return;
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0 ||
            invoiceHeader.getCustomer().getStates()==null)
            return;
        if (taxableCountry==null)
            return;
        if (taxDefinition==null)
            return;
        if (invoiceHeader.getCustomer().getStates() != null)
          pdStates.loadInfo(invoiceHeader.getCustomer().getStates());
        if (invoiceHeader.getCustomer().getCityTaxAuthority() != null)
            pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCityTaxAuthority());
        if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null)
            pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCountyTaxAuthority());

        // Sized 35 so type IDs 1 to 34 can be used as indexes; a higher ID would fail with an
        // index error below.
        ArrayList[] allowedTaxGroups = new ArrayList[35];
        allowedTaxGroups[0] = null;
        for(int ilt=1; ilt<=34; ilt ++)
        {
            allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt);
        }
        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(allowedTaxGroups, -1L, invoiceHeader.getCustomer().getCountry().getID());
        for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();
            TaxGroup taxGroup = null;

            // This exclusion list compares ID 22 where the EU version compares type 22, and it has
            // no type 30 check, so such lines may be routed differently here.
            if (invoiceLine.getInvoiceLineType().getID()!=1L &&
                invoiceLine.getInvoiceLineType().getID()!=2L &&
                invoiceLine.getInvoiceLineType().getType()!=7 &&
                invoiceLine.getInvoiceLineType().getType()!=8 &&
                (invoiceLine.getInvoiceLineType().getType()!=5 || invoiceLine.getInvoiceLineSubType()==5L) &&
                invoiceLine.getInvoiceLineType().getID()!=22L &&
                invoiceLine.getInvoiceLineType().getType()!=26)
            {
                // Other types keep a null group here and get the state-filtered default below.
                if (invoiceLine.getInvoiceLineType().getType()!=4 &&
                    invoiceLine.getInvoiceLineType().getType()!=3)
                {
                    if (invoiceLine.getInvoiceLineType().getType()==5 &&
                        invoiceLine.getInvoiceLineSubType()==5L)
                        taxGroup = invoiceLine.getTaxGroup();
                    else if (invoiceLine.getInvoiceLineType().getType()==16)
                        taxGroup = invoiceLine.getTaxGroup();
                    else if (invoiceLine.getInvoiceLineType().getType()==15)
                        taxGroup = invoiceLine.getTaxGroup();
                }
                else
                {
                    InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                    taxGroup = pdTaxGroup.getRelatedTaxGroup(3, invoiceLineProduct.getWeighingCategory().getID(),
                                                   taxableCountry.getID());
                }
            }
            else
            {
                InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
                if (invoiceLineProduct.getProduct()!=null)
                    taxGroup = pdTaxGroup.getRelatedTaxGroup(2, invoiceLineProduct.getProduct().getID(),
                                                   taxableCountry.getID());
            }

            // A found group is kept only if the state allows it for this line type; otherwise the
            // line gets no tax group. The allowed list is indexed by type ID, while the default is
            // indexed by type.
            if (taxGroup==null)
                invoiceLine.setTaxGroup(taxGroups[invoiceLine.getInvoiceLineType().getType()]);
            else if (allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()] != null && allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()].contains(taxGroup))
                invoiceLine.setTaxGroup(taxGroup);
            else
                invoiceLine.setTaxGroup(null); // => no tax group for that invoice line
        }
    }
    protected void attachTaxesToInvoiceLinesUS_SC(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        if (! invoiceHeader.getCustomer().isTaxable())
            return;
        if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().size()==0 ||
            invoiceHeader.getCustomer().getStates()==null)
            return;
        if (taxableCountry==null)
            return;
        if (taxDefinition==null)
            return;

        ArrayList[] allowedTaxGroups = new ArrayList[35];
        allowedTaxGroups[0] = null;
        for(int ilt=1; ilt<=34; ilt ++)
        {
            allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt);
        }
        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(allowedTaxGroups, -1L, invoiceHeader.getCustomer().getCountry().getID());
        for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();
            TaxGroup taxGroup = null;

            // Only type 16 lines are touched; other lines keep whatever tax group they already
            // have.
            if (invoiceLine.getInvoiceLineType().getType()==16)
            {
                taxGroup = invoiceLine.getTaxGroup();
                if (taxGroup==null)
                    invoiceLine.setTaxGroup(taxGroups[invoiceLine.getInvoiceLineType().getType()]);
                else if (allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()] != null && allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()].contains(taxGroup))
                    invoiceLine.setTaxGroup(taxGroup);
                else
                    invoiceLine.setTaxGroup(null); // => no tax group for that invoice line
            }
        }
    }
    protected void createTAXInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
		// Same dispatch as attachTaxesToInvoiceLines: only "US" selects the US variant.
		if ("US".equals(taxDefinition))
			createTAXInvoiceLinesUS(proxyPL, logProcessing, invoiceHeader);
		else
			createTAXInvoiceLinesEU(proxyPL, logProcessing, invoiceHeader);
    }
}
