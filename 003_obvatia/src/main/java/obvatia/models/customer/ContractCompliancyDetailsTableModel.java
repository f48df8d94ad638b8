/*
 * Presents DTOContractCompliancyDetails rows as five columns: start date, end date, two
 * descriptions and a compliant flag. The header and class of columns 2 and 3 depend on whether
 * getFieldName names the preparation charge price field. Here getFieldName returns an empty string
 * and getRadioButton and getDelegate return null, so those columns get their non-price headers
 * unless the methods are overridden.
 */
package obvatia.models.customer;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.forms.contract.CompliancyDelegate;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class ContractCompliancyDetailsTableModel extends ABSPOTableModel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

    public int getColumnCount()
    {
        return 5;
    }

    public String getColumnName(int column)
    {
        switch(column)
        {
            case 0: return res.getString("colStartDate");
            case 1: return res.getString("colEndDate");
            // Case 2 has no return when the field does not match, so it falls into case 3. The
            // same check then fails again and the header is an empty string; when the field
            // matches, case 2 returns colPrice.
            case 2:
                if (IContractFields.FIELDS.txtPrepChargePrice.getName().equals(this.getFieldName()))
                    return res.getString("colPrice");
            case 3:
                if (IContractFields.FIELDS.txtPrepChargePrice.getName().equals(this.getFieldName()))
                    return res.getString("colReasonCode");
                return "";
            case 4: return res.getString("colCompliant");
            default: return "";
        }
    }

    public Class<?> getColumnClass(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0: return Date.class;
            case 1: return Date.class;
            // For the price field the column is typed Number; otherwise it is String.
            case 2:
                if (IContractFields.FIELDS.txtPrepChargePrice.getName().equals(this.getFieldName()))
                    return Number.class;
                return String.class;
            case 3: return String.class;
            case 4: return Boolean.class;
            default: return String.class;
        }
    }

    /**
     * Overrides getValueAt directly and reads the row object itself, unlike the child models that
     * implement getValueAtColumn.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DTOContractCompliancyDetails cc = (DTOContractCompliancyDetails)this.getObjectAt(rowIndex);
        switch(columnIndex)
        {
            case 0: return cc.getStartDate();
            case 1: return cc.getEndDate();
            case 2: return cc.getDescription1();
            case 3:
                // Joins code and description, so code "R1" with description "Damage" shows "R1 |
                // Damage"; a null description object shows an empty string.
                return cc.getDescription2() != null ? cc.getDescription2().getCode() + " | " +
                        cc.getDescription2().getDescription() : "";
            case 4: return cc.isCompliant();
            default: return null;
        }

    }

    /**
     * An empty string matches no field name, so columns 2 and 3 take their non-price header and
     * class.
     */
    public String getFieldName()
    {
        return "";
    }

    public String getRadioButton(int value)
    {
        return null;
    }

    public CompliancyDelegate getDelegate()
    {
        return null;
    }
}
