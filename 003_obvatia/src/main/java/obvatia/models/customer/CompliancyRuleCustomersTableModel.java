/*
 * Lists the customers of a contract compliancy check, one DTOCustomerContractCompliancy per row,
 * with each customer's value for a single contract field and whether it complies. The field comes
 * from getFieldName, and every field-specific lookup, header and visibility rule is keyed on it.
 * Reading column 6 in getValueAt also records the detected value type in the type fields. It turns
 * on columns 8 and 9 when it meets a billing comment. getColumnClass and isColumnSuposeToShow
 * therefore reflect values already read, and their answers can change after rows have been
 * fetched.
 */
package obvatia.models.customer;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.BudgetProtectionDescription;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.garment.LabelLayout;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.forms.contract.CompliancyDelegate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

public class CompliancyRuleCustomersTableModel extends ABSPOTableModel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
    /**
     * Column class reported for column 6; getValueAt rewrites it to match the kind of value it
     * last read.
     */
    private Class<?> type = String.class;
    /**
     * Column classes for columns 8 and 9, switched to date once a billing comment value is read.
     */
    private Class<?> type8 = String.class;
    private Class<?> type9 = String.class;
    /**
     * Set to true when a billing comment value is read and never reset in this class.
     */
    private boolean showColumn8And9 = false;

    @Override
    public int getColumnCount()
    {
        return 10;
    }

    @Override
    public String getColumnName(int col)
    {
        switch (col)
        {
            case 0:
                return res.getString("colCustomerNumber");

            case 1:
                return res.getString("colName");

            case 2:
                return res.getString("colStartDate");

            case 3:
                return res.getString("colEndDate");

            case 4:
                return res.getString("colSystemUser");

            case 5:
                return res.getString("colTimestamp");

            case 6:
                // The header of column 6 is the label of the field currently shown.
                return IContractFields.getFieldLabel(getFieldName());

            case 7:
                return res.getString("colCompliancy");

            case 8:
                // Columns 8 and 9 get headers only for the invoice and statement comment fields
                // and are blank for any other field.
                if (getFieldName().equals(IContractFields.FIELDS.btnCommentOnInvoice.getName()) ||
                        getFieldName().equals(IContractFields.FIELDS.btnCommentOnStatement.getName()))
                    return res.getString("colCommentsStartDate");
                else
                    return "";

            case 9:
                if (getFieldName().equals(IContractFields.FIELDS.btnCommentOnInvoice.getName()) ||
                        getFieldName().equals(IContractFields.FIELDS.btnCommentOnStatement.getName()))
                    return res.getString("colCommentsEndDate");
                else
                    return "";
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        switch (col)
        {
            case 0:
                return Long.class;
            case 1:
                return String.class;
            case 2:
                return Date.class;
            case 3:
                return Date.class;
            case 4:
                return String.class;
            case 5:
                return Timestamp.class;
            case 6:
                return type;
            case 7:
                return String.class;
            case 8:
                return type8;
            case 9:
                return type9;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        DTOCustomerContractCompliancy cc = (DTOCustomerContractCompliancy)this.getObjectAt(row);
        switch (col)
        {
            case 0:
                return cc.getNumber();

            case 1:
                return cc.getName();

            case 2:
                return cc.getStartDateCustomerContract();

            case 3:
                return cc.getEndDateCustomerContract();

            case 4:
                return ProxyAppServer.getInstance().getSysUserName(cc.getSystemUserID());

            case 5:
                return cc.getTimestamp();

            case 6:
            {
                // The customer's value for the shown field; a missing map entry gives null.
                Object o = cc.getFieldValues().get(this.getFieldName());
                String val = null;

                // For this field the column shows the not-compliant attributes text instead, or
                // blank text when there is none.
                if ("Table_CONTRACTEMBTEMP".equals(this.getFieldName()))
                {
                    type = String.class;
                    return cc.getNotCompliantAttributs() != null ? cc.getNotCompliantAttributs() : "";
                }
                else
                {
                    // Integer values are first offered to getRadioButton, and a non-null label is
                    // returned as is, leaving type unchanged. A null label lets the Integer
                    // continue below, where it is typed as Number.
                    if (o instanceof Integer)
                    {
                        val = this.getRadioButton((Integer) o);
                    }
                    if (val != null)
                    {
                        return val;
                    }
                    else
                    {
                        if (o instanceof Boolean)
                        {
                            type = Boolean.class;
                        }
                        else if (o instanceof Number)
                        {
                            type = Number.class;
                        }
                        else if (o instanceof List)
                        {
                            type = Number.class;

                            // A list is treated as prep charges and reduced to the single price
                            // currently in force.
                            return getActualPrice((List<CustomerPrepCharge>) o);
                        }
                        else if (o instanceof CustomerBillingComment)
                        {
                            type8 = java.util.Date.class;
                            type9 = java.util.Date.class;
                            showColumn8And9 = true;
                            return ((CustomerBillingComment) o).getDescription();
                        }
                        else if (o instanceof InvoiceFrequency)
                        {
                            // Falls back to the first description when the description is null.
                            // This branch and those for payment terms, budget protection and label
                            // layout return text without setting type, so the class stays as an
                            // earlier call left it.
                            return (((InvoiceFrequency) o).getDescription() != null ? ((InvoiceFrequency) o).getDescription() : ((InvoiceFrequency) o).getFirstDescription());
                        }
                        else if (o instanceof PaymentTerms)
                        {
                            return ((PaymentTerms) o).getCode();
                        }
                        else if (o instanceof CustomerBudgetProtection)
                        {
                            CustomerBudgetProtection customerBG = (CustomerBudgetProtection) o;
                           // The material maintenance and MBYO percentages are reduced to flags
                           // (greater than zero) before the description is built.
                           return BudgetProtectionDescription.getBudgetProtectionDescription(customerBG.getMaterialMaintenacePercentage() > 0.0, customerBG.isGarmentMaintenance(), customerBG.isGarmentSetup(), customerBG.isGarmentLoss(), customerBG.isGarmentRepair(), customerBG.getMBYOPercentage() > 0.0);
                        }
                        else if (o instanceof LabelLayout)
                        {
                            LabelLayout ll = (LabelLayout) o;
                            return ll.getDescription();
                        }
                        else
                        {
                            // Any value not matched above, including null, is typed as String and
                            // returned unchanged.
                            type = String.class;
                        }
                        return o;
                    }
                }
            }
            case 7:
                // A customer counts as compliant unless the compliancy map holds an explicit false
                // for the field; a missing entry reads as compliant.
                return (cc.getFieldCompliancy().get(this.getFieldName()) != null && !cc.getFieldCompliancy().get(this.getFieldName())) ? res.getString("lblNotCompliant") : res.getString("lblCompliant");
            case 8:
            {
                Object o = cc.getFieldValues().get(this.getFieldName());
                // For any other value, case 8 falls through into case 9 and then into the default,
                // so the cell is null.
                if (o instanceof CustomerBillingComment)
                {
                    return ((CustomerBillingComment) o).getStartDate();
                }
            }
            case 9:
            {
                Object o = cc.getFieldValues().get(this.getFieldName());
                // Likewise falls through to the default null when the value is not a billing
                // comment.
                if (o instanceof CustomerBillingComment)
                {
                    return ((CustomerBillingComment) o).getEndDate();
                }
            }
            default:
            {
                return null;
            }
        }
    }

    public String getFieldName()
    {
        // Key used by every field lookup, header and visibility rule in this model.
        return "";
    }

    public String getRadioButton(int value)
    {
        // Maps an Integer field value to a label. Returning null, as here, sends the value on
        // through the type checks in getValueAt.
        return null;
    }

    public CompliancyDelegate getDelegate()
    {
        return null;
    }

    private double getActualPrice(List<CustomerPrepCharge> list)
    {
        // A null or empty list gives 0.
        if (list != null && list.size() > 0)
        {
            Date currentDate = new Date(System.currentTimeMillis());
            // Sorts the caller's list in place, newest start date first, so the list held in the
            // field value map is reordered too. For example, take prices of 10 started last month,
            // 12 started last week and 15 starting tomorrow. Sorting gives 15, 12, 10, the future
            // 15 is filtered out, and 12 is returned.
            list.sort((firstPrice, secondPrice) -> ABSUtil.compareSQLDates(secondPrice.getStartDate(), firstPrice.getStartDate()));

            // newest price that has already started; 0 when all prices start in the future
            return list.stream()
                    .filter(price -> ABSUtil.compareSQLDates(price.getStartDate(), currentDate) != 1)
                    .map(CustomerPrepCharge::getPrice)
                    .findFirst().orElse(0.0);
        }
        return 0;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        // The comment date columns appear only after a billing comment value has been read.
        if (columnIndex == 8 || columnIndex == 9)
        {
            return showColumn8And9;
        }
        if(columnIndex == 6)
        {
            // The value column is hidden when the field is a whole group rather than a single
            // attribute.
            return !this.isGroupAttribute(this.getFieldName());
        }
        return true;
    }

    private boolean isGroupAttribute(String fieldName)
    {
        // True only for the six group field names; any other name, including null, gives false.
        return IContractFields.FIELDS.billingGroup.getName().equals(fieldName) ||
                IContractFields.FIELDS.pricingGroup.getName().equals(fieldName) ||
                IContractFields.FIELDS.logisticsGroup.getName().equals(fieldName) ||
                IContractFields.FIELDS.miscellaneousGroup.getName().equals(fieldName) ||
                IContractFields.FIELDS.budgetProtectionGroup.getName().equals(fieldName) ||
                IContractFields.FIELDS.imageCareGroup.getName().equals(fieldName);
    }
}
