package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObjectGeneric;

/**
 * Compliancy field for the PLPC selection, based on the budget protection field.
 * A value is compliant if and only if it is Boolean true.
 */
public class JABSCompliancyPlpcBudgetProtectionField extends JABSCompliancyBudgetProtectionField
{

    private String labelText;

    /**
     * Creates a new instance of JABSCompliancyPlpcBudgetProtectionField
     */
    public JABSCompliancyPlpcBudgetProtectionField(JABSPresentationObjectGeneric<?> parentDataEntryForm, String componentName, boolean hasMERCHANDISEBUYOUTCHARGE)
    {
        super(parentDataEntryForm, componentName, hasMERCHANDISEBUYOUTCHARGE);
    }

    @Override
    public boolean isCompliant(Object value)
    {
        if (value != null)
        {
            // A null value is not compliant. Any non-null value that is not a Boolean throws
            // ClassCastException.
            return ((Boolean) value).booleanValue();

        } else
        {
            return false;
        }
    }

    /**
     * These overrides are deliberately empty, so the budget protection screen handling of the base
     * class does not run for this field.
     */
    @Override
    protected void setScreenFields()
    {
    }

    @Override
    protected void setBudgetProtectionFields()
    {
    }

    @Override
    protected void actionBudgetProtection()
    {
    }

    @Override
    public void setValue()
    {
    }

    /**
     * @return the labelText
     */
    public String getLabelText()
    {
        return labelText;
    }

    /**
     * @param labelText the labelText to set
     */
    public void setLabelText(String labelText)
    {
        this.labelText = labelText;
    }
    
}
