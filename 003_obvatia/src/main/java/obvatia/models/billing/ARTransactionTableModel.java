/*
 * Presents accounts-receivable transactions as table rows with 37 columns. The constructor reads
 * the PWBBASIS and INVOICECURRENCY module flags for the current plant and declares the columns.
 * mapObjectToRow turns each ARTransaction into a list of cells in that same order, and
 * isColumnSuposeToShow hides groups of columns depending on those flags. Two more flags, external
 * invoice print and BDE, are fetched lazily on first use and then cached in the instance.
 * getColumnFooterValue sums selected money columns across all rows for a totals line, and the two
 * nested groups supply option texts for client type and payment type cells.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.models.customer.CustomerDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ARTransactionTableModel
    extends ABSDefaultTableModel
{
	/**
	 * Looked up once per model instance; it supplies the column header texts and the footer label.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

    /**
     * Set only in the constructor; it decides the visibility of columns 14 to 18 and whether
     * client data is filled into rows.
     */
    private boolean usePwb = false;

    /**
     * Set only in the constructor; it gates columns 34 and 35 and whether the plant-currency cells
     * carry real values.
     */
    private boolean hasInvoiceCurrency;

    /**
     * Cached result of the EXTINVOICESTRALFORS module check; meaningful only once settingReadExt
     * is true.
     */
    private boolean hasExternalInvoicePrint;

    /**
     * Cached result of the BDE module check; meaningful only once settingReadBde is true.
     */
    private boolean hasBDE;

    /**
     * Marks that hasExternalInvoicePrint has been looked up, so the server is asked at most once
     * per model.
     */
    private boolean settingReadExt;

    /**
     * Marks that hasBDE has been looked up, so the BDE check is made at most once per model.
     */
    private boolean settingReadBde;

    public ARTransactionTableModel()
	{
        try
        {
            // A failed lookup leaves usePwb false, so the PWB columns stay hidden and their row
            // cells hold null.
            usePwb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                "PWBBASIS");
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }

        // Default before the lookup; it stays false if the server call below throws.
        hasInvoiceCurrency = false;

        try
        {
            hasInvoiceCurrency =
                ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "INVOICECURRENCY");
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }

		// Column order is the contract with mapObjectToRow: the n-th addColumn call describes the
		// n-th value added to each row. Inserting a column means inserting its value at the same
		// position there and shifting the indexes used in isColumnSuposeToShow and
		// getColumnFooterValue.
		addColumn("Column_0", "ID", Long.class, false, null);
		addColumn("Column_1", res.getString("Date"), Date.class, true, "ArtransactionDate");
		addColumn("Column_2", res.getString("Amount1"), ABSDouble.class, true, "Amount");
		addColumn("Column_3", res.getString("realCollectionType"), String.class, true, "Paymenttype");
		addColumn("Column_4", res.getString("Invoice_"), Long.class, true, "InvoiceNumber");
		addColumn("Column_5", res.getString("Customer_"), Long.class, true, "billtocustomer_number");
		addColumn("Column_6", res.getString("Customer_Name"), String.class, true, "billtocustomer_name");
		// Columns 7 and 8 are derived from the invoice header: the net amount and the difference
		// between the pre-billed and net amounts.
		addColumn("Column_7", res.getString("Amount2"), ABSDouble.class, true, null);
		addColumn("Column_8", res.getString("VATAmount"), ABSDouble.class, true, null);
		addColumn("Column_9", res.getString("Currency"), String.class, true, "currency_code");
		addColumn("Column_10", res.getString("Del_to_Customer_"), Long.class, true, "deltocustomer_number");
		addColumn("Column_11", res.getString("Del_to_Customer_Name"), String.class, true, "deltocustomer_name");
		addColumn("Column_12", res.getString("System_User1"), String.class, true, null);
		addColumn("Column_13", res.getString("Timestamp1"), Timestamp.class, true, null);
        addColumn("Column_14", res.getString("lblCluster"), String.class, true, "cluster");
        addColumn("Column_15", res.getString("colClientNr"), String.class, true, "CLIENT_NR");
        addColumn("Column_16", res.getString("colClientName"), String.class, true, "CLIENT_NAME");
        addColumn("Column_17", res.getString("colRoom"), String.class, true, "CLIENT_ROOM");
        // The row holds the integer client type, matching ClientTypeTypeRBBtnGroup's option values
        // 0 to 2.
        addColumn("Column_18", res.getString("colClientType"), ClientTypeTypeRBBtnGroup.class, true, "CLIENT_TYPE");
        addColumn("Column_19", res.getString("colDebitorNumber"), String.class, true, "CLIENT_DEBITOR_NR");
        addColumn("Column_20", res.getString("masterAccntNr"), Long.class, true, null);
        addColumn("Column_21", res.getString("masterAccntName"), String.class, true, null);
        addColumn("Column_22", res.getString("invBUCode"), String.class, true, null);
        addColumn("Column_23", res.getString("invBUDesc"), String.class, true, null);
        addColumn("Column_24", res.getString("procBUCode"), String.class, true, null);
        addColumn("Column_25", res.getString("procBUDesc"), String.class, true, null);
        addColumn("Column_26", res.getString("chainCode"), String.class, true, null);
        addColumn("Column_27", res.getString("chainDesc"), String.class, true, null);
        addColumn("Column_28", res.getString("payByNr"), Long.class, true, null);
        addColumn("Column_29", res.getString("payByName"), String.class, true, null);
        addColumn("Column_30", res.getString("commonCustNr"), Long.class, true, null);
        addColumn("Column_31", res.getString("commonCustName"), String.class, true, null);
        addColumn("Column_32", res.getString("debtorLegacyNumber"), String.class, true, null);
        addColumn("Column_33", res.getString("deliverLegacyNumber"), String.class, true, null);
        // The row holds an Integer payment type, which is -1 when neither the invoice header nor
        // the bill-to customer supplies one.
        addColumn("Column_34", res.getString("Payment_Type"), PaymentTypeRBBtnGroup.class, true, null);
        addColumn("Column_35", res.getString("colPlantCurrency"), String.class, true, null);
        addColumn("Column_36", res.getString("colAmountInPlantCurrency"), ABSDouble.class, true, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        // Checks use fixed column indexes, so they must be kept in step with the addColumn order
        // in the constructor; any index not named in a branch is always shown.
        if (columnIndex >= 14 && columnIndex <= 18)
        {
            return usePwb;
        }
        else if (columnIndex == 27 || columnIndex == 28)
        {
            // Goes through the lazy getter, so the module check is made on first need rather than
            // in the constructor.
            return isExternalInvoicePrint();
        }
        else if (columnIndex == 29 || columnIndex == 30)
        {
            return isBDEModule();
        }
        else if (columnIndex == 34 || columnIndex == 35)
        {
            return hasInvoiceCurrency;
        }

        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean isExternalInvoicePrint()
    {
        // The first call asks the application server. The flag is set even when the call throws,
        // so a failure is not retried and the result stays false for this model.
        if (!settingReadExt)
        {
            try
            {
                hasExternalInvoicePrint = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTINVOICESTRALFORS");
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
            settingReadExt = true;
        }

        return hasExternalInvoicePrint;
    }

    @SuppressWarnings("unchecked")
    private boolean isBDEModule()
    {
        // Same one-time lookup as isExternalInvoicePrint, here for the BDE module.
        if (!settingReadBde)
        {
            try
            {
                hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "BDE");
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
            settingReadBde = true;
        }

        return hasBDE;
    }

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList mapObjectToRow(Object obj)
	{
        // The cast requires ARTransaction objects; any other type throws ClassCastException.
        ARTransaction artransaction = (ARTransaction) obj;

        // Initial capacity only; the list grows to the 37 values the columns expect.
        ArrayList row = new ArrayList(12);

		row.add(Long.valueOf(artransaction.getID()));
		row.add(artransaction.getArtransactionDate());
		// The amount is wrapped with the decimal count of the transaction currency, so it carries
		// that currency's precision.
		row.add(new ABSDouble(artransaction.getAmount(), artransaction.getCurrency().getInvoiceAmountDecimals(), false));
		row.add(getPaymentTypeDescr(artransaction));
		row.add(Long.valueOf(artransaction.getInvoiceNumber()));
		// The bill-to link is dereferenced without a null check here, so every transaction passed
		// in must have one.
		row.add(Long.valueOf(artransaction.getBillToCustomerLinK().getCustomerNumber()));
		row.add(artransaction.getBillToCustomerLinK().getName());

        // Without an invoice header, both derived amount cells are null rather than zero.
        if (artransaction.getInvoiceHeader() != null)
        {
            row.add(new ABSDouble(artransaction.getInvoiceHeader().getTotalAmountExclVAT(), artransaction.getCurrency()
                .getInvoiceAmountDecimals(), false));
            // VAT is derived as pre-billed minus net; e.g. pre-billed 121.00 and net 100.00 give
            // 21.00.
            row.add(new ABSDouble(artransaction.getInvoiceHeader().getPreBilledAmount()
                - artransaction.getInvoiceHeader().getTotalAmountExclVAT(), artransaction.getCurrency()
                .getInvoiceAmountDecimals(), false));
        }
        else
        {
            row.add(null);
            row.add(null);
        }

		row.add(artransaction.getCurrency().getCode());

		// A missing delivery customer yields empty strings in both cells, which keeps the row
		// length fixed.
		if (artransaction.getDelToCustomerLink() != null)
		{
			row.add(Long.valueOf(artransaction.getDelToCustomerLink().getCustomerNumber()));
			row.add(artransaction.getDelToCustomerLink().getName());
		}
		else
		{
			row.add("");
			row.add("");
		}

		// Resolves the system user ID to a name through a server call for every row.
		row.add(ProxyAppServer.getInstance().getSysUserName(artransaction.getSystemUserID()));
		row.add(artransaction.getTimestamp());

        if (artransaction.getInvoiceHeader() != null && artransaction.getInvoiceHeader().getCluster() != null)
        {
            row.add(artransaction.getInvoiceHeader().getCluster().getCode());
        }
        else
        {
            row.add("");
        }

        // Exactly five cells are added in every branch so later values keep their positions.
        // Without PWB they are null; with PWB but incomplete client data they are empty strings.
        if (usePwb)
        {
            // All four links must be present; the transaction's client link is only checked, while
            // the displayed data comes from the invoice header's client.
            if (artransaction.getClientLink() != null && artransaction.getInvoiceHeader() != null
                    && artransaction.getInvoiceHeader().getInvoiceHeaderClient() != null
                    && artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient() != null)
            {
                row.add(Long.valueOf(artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getClientNumber()));
                row.add(artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getName());
                row.add(artransaction.getInvoiceHeader().getInvoiceHeaderClient().getRoomNumber());
                // Stored as an Integer to match the client-type option values.
                row.add(Integer.valueOf(artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClientType()));

                // Without billing info, the debtor cell gets an empty string instead of a Long.
                if (artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getBillingInfo() != null)
                {
                    row.add(Long.valueOf(artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getBillingInfo()
                        .getDebtorNr()));
                }
                else
                {
                    row.add("");
                }
            }
            else
            {
                row.add("");
                row.add("");
                row.add("");
                row.add("");
                row.add("");
            }
        }
        else
        {
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
        }

        // The master account counts as absent when its number is zero or negative, not only when
        // the extended info is missing.
        if (artransaction.getARTransactionExtendedInfo() != null
                && artransaction.getARTransactionExtendedInfo().getDelToMasterAccountNumber() > 0)
        {
            row.add(Long.valueOf(artransaction.getARTransactionExtendedInfo().getDelToMasterAccountNumber()));
            row.add(artransaction.getARTransactionExtendedInfo().getDelToMasterAccountName());
        }
        else
        {
            row.add(null);
            row.add(null);
        }

        if (artransaction.getBusinessUnit() != null)
        {
            row.add(artransaction.getBusinessUnit().getCode());
            row.add(artransaction.getBusinessUnit().getDescription());
        }
        else
        {
            row.add(null);
            row.add(null);
        }

        if (artransaction.getProcessBusinessUnit() != null)
        {
            row.add(artransaction.getProcessBusinessUnit().getCode());
            row.add(artransaction.getProcessBusinessUnit().getDescription());
        }
        else
        {
            row.add(null);
            row.add(null);
        }

        if (artransaction.getARTransactionExtendedInfo() != null)
        {
            row.add(artransaction.getARTransactionExtendedInfo().getDelToChainCode());
            row.add(artransaction.getARTransactionExtendedInfo().getDelToChainName());
        }
        else
        {
            row.add(null);
            row.add(null);
        }

        // Pay-by cells are filled only when the external invoice print module is present; the
        // first row may trigger the cached module lookup.
        if (isExternalInvoicePrint())
        {
            if (artransaction.getInvoiceHeader() != null && artransaction.getInvoiceHeader().getPayByCustomer() != null)
            {
                row.add(Long.valueOf(artransaction.getInvoiceHeader().getPayByCustomer().getNumber()));
                row.add(artransaction.getInvoiceHeader().getPayByCustomer().getName());
            }
            else
            {
                row.add(null);
                row.add(null);
            }
        }
        else
        {
            row.add(null);
            row.add(null);
        }

        // Same pattern for the common customer, which needs the BDE module and a positive number.
        if (isBDEModule())
        {
            if (artransaction.getARTransactionExtendedInfo() != null
                    && artransaction.getARTransactionExtendedInfo().getDelToCommonCustomerNumber() > 0)
            {
                row.add(Long.valueOf(artransaction.getARTransactionExtendedInfo().getDelToCommonCustomerNumber()));
                row.add(artransaction.getARTransactionExtendedInfo().getDelToCommonCustomerName());
            }
            else
            {
                row.add(null);
                row.add(null);
            }
        }
        else
        {
            row.add(null);
            row.add(null);
        }

        if (artransaction.getBillToCustomerLinK() != null && artransaction.getBillToCustomerLinK().getCustomer() != null)
        {
            row.add(artransaction.getBillToCustomerLinK().getCustomer().getLegacyCustomerNumber());
        }
        else
        {
            row.add(null);
        }

        if (artransaction.getDelToCustomerLink() != null && artransaction.getDelToCustomerLink().getCustomer() != null)
        {
            row.add(artransaction.getDelToCustomerLink().getCustomer().getLegacyCustomerNumber());
        }
        else
        {
            row.add(null);
        }

        // The payment type comes from the invoice header first, and -1 means unknown. If the
        // header is missing or holds a negative value, the bill-to customer's type is used; e.g.
        // header -1 and customer 3 give 3, header 2 keeps 2, and neither source leaves -1.
        int paymentType = -1;

        if (artransaction.getInvoiceHeader() != null)
        {
            paymentType = artransaction.getInvoiceHeader().getPaymentType();
        }

        if (paymentType < 0 && artransaction.getBillToCustomerLinK() != null
            && artransaction.getBillToCustomerLinK().getCustomer() != null)
        {
            paymentType = artransaction.getBillToCustomerLinK().getCustomer().getPaymentType();
        }

        row.add(Integer.valueOf(paymentType));

        // With the invoice currency module and a plant currency, both cells are filled using
        // plant-currency decimals. Otherwise the code is null and the amount is zero in
        // transaction-currency decimals.
        if (hasInvoiceCurrency && artransaction.getPlantCountryCurrency() != null)
        {
            row.add(artransaction.getPlantCountryCurrency().getCode());
            row.add(new ABSDouble(artransaction.getAmountPlantCurrency(), artransaction.getPlantCountryCurrency()
                .getInvoiceAmountDecimals(), false));
        }
        else
        {
            row.add(null);
            row.add(new ABSDouble(0d, artransaction.getCurrency().getInvoiceAmountDecimals(), false));
        }

		return row;
	}

    @Override
    public Object getColumnFooterValue(int columnIndex)
    {
        // Index 0 carries the totals label; the summed columns are listed by index and must follow
        // the column order.
        if (columnIndex == 0)
        {
            return res.getString("Totals");
        }
        else if ((columnIndex == 1) || (columnIndex == 6) || (columnIndex == 7)
                || (columnIndex == 35))
        {
            // Each listed cell is read as ABSDouble, and null cells count as 0; e.g. 10.50, null
            // and 2.25 sum to 12.75.
            double s = 0;
            double crtVal = 0;

            for (int i = 0; i < getRowCount(); i++)
            {
                crtVal = (getValueAt(i, columnIndex) != null) ? ((ABSDouble) (getValueAt(i, columnIndex))).getValue()
                        : 0;
                s += crtVal;
            }

            // Rounding uses the decimals of the current plant country's default currency, not each
            // row's currency, and the total is returned as a String.
            int decimals =
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency()
                        .getInvoiceAmountDecimals();
            return "" + ABSUtil.round(s, decimals);

        }
        else
        {
            // Every other column gets an empty footer.
            return "";
        }
    }

	/**
	 * Credit transactions ("C") look up the customer payment-method texts with the raw payment
	 * type. All others use the collection-type texts with the value shifted by one, so payment
	 * type 0 selects collection option 1. getDebitCredit must not return null here.
	 */
	protected String getPaymentTypeDescr(ARTransaction artransaction)
    {
		if(artransaction.getDebitCredit().equals("C"))
		{
			return new CustomerDetailsTableModel.PaymentMethodRBBtnGroup().getOptionText(artransaction.getPaymenttype());
		}
		return new InvoiceHeaderTableModel.CollectionTypeRBBtnGroup().getOptionText(artransaction.getPaymenttype() + 1);
	}

    /**
     * Option values 0 to 2 match the integer client type stored in row cells; the labels come from
     * the same resource bundle as the table.
     */
    public static class ClientTypeTypeRBBtnGroup
            extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

        public ClientTypeTypeRBBtnGroup()
        {
            optionValues = new int [3];
            optionText = new String [3];

            optionValues[0] = 0;
            optionText[0] = res.getString("Resident");

            optionValues[1] = 1;
            optionText[1] = res.getString("Private_Person");

            optionValues[2] = 2;
            optionText[2] = res.getString("lblPasserBy");
        }
    }

    /**
     * Twelve options whose values equal their array index, 0 to 11; a payment type of -1 from
     * mapObjectToRow matches none of them.
     */
    public static class PaymentTypeRBBtnGroup
            extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

        public PaymentTypeRBBtnGroup()
        {
            optionValues = new int[12];
            optionText = new String[12];

            optionValues[0] = 0;
            optionText[0] = res.getString("cash");

            optionValues[1] = 1;
            optionText[1] = res.getString("check");

            optionValues[2] = 2;
            optionText[2] = res.getString("creditCard");

            optionValues[3] = 3;
            optionText[3] = res.getString("eft");

            optionValues[4] = 4;
            optionText[4] = res.getString("edi");

            optionValues[5] = 5;
            optionText[5] = res.getString("acceptgiro");

            optionValues[6] = 6;
            optionText[6] = res.getString("automaticCollection");

            optionValues[7] = 7;
            optionText[7] = res.getString("payByCustomer");

            optionValues[8] = 8;
            optionText[8] = res.getString("postBank");

            optionValues[9] = 9;
            optionText[9] = res.getString("bacs");

            optionValues[10] = 10;
            optionText[10] = res.getString("approvalForPayment");

            optionValues[11] = 11;
            optionText[11] = res.getString("letterOfIntendToPay");
        }
    }

}
