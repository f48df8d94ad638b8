/*
 * Builds a form panel in which three checkboxes choose image-care coverage, next to a price field
 * that is enabled only while at least one box is ticked. getImageCareValue packs the ticked boxes
 * into a single integer code, and mapObjectToScreenImageCareValues unpacks such a code back into
 * the boxes. The fromContract flag, fixed at construction, decides which of two price fields is
 * laid out and toggled, though both are always created.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.contract.JContractImageCarePriceField;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.text.NumberFormat;

import javax.swing.JLabel;

/**
 * <p>Title: ImageCareControls</p>
 */
public class ImageCareControls extends ABSGridBagPanel {
	private ABSResourceBundle res;

	private JLabel lblImageCareFor;

	private JABSCheckBox cbLossCharges;
	private JABSCheckBox cbRepair;
	private JABSCheckBox cbResidualValue;

	private JLabel lblPrice;

	/**
	 * Price field used when fromContract is false, and the only field whose number format follows
	 * the customer's currency.
	 */
	public JGenericPriceField imagePriceField;
    public JContractImageCarePriceField contractImageCarePriceField;
    /**
     * Set in the constructor and read by jbInit and setImageCareFieldEnabled, so it must be
     * assigned before initialize and jbInit run.
     */
    private boolean fromContract;

	public ImageCareControls(boolean fromContract) {
        this.fromContract=fromContract;
        // initialize must come first, because jbInit lays out the components it creates.
        initialize();
        jbInit();
	}

	private void initialize() {
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		lblImageCareFor = new JLabel();
		lblImageCareFor.setText(res.getString("lblImageCareFor_Text"));

		cbLossCharges = new JABSCheckBox();
		cbLossCharges.setText(res.getString("cbLossCharges_Text"));
		cbLossCharges.addActionListener(ev->refreshImageCarePriceField());

		cbRepair = new JABSCheckBox();
		cbRepair.setText(res.getString("cbRepair_Text"));
		cbRepair.addActionListener(ev->refreshImageCarePriceField());

		cbResidualValue = new JABSCheckBox();
		cbResidualValue.setText(res.getString("cbCharge_Residual_Value"));
		cbResidualValue.addActionListener(ev->refreshImageCarePriceField());

		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice_Text"));

		imagePriceField = new JGenericPriceField(9);
		imagePriceField.setParentTitle(res.getString("lblPrice_Text"));
		imagePriceField.setNumberFormat(NumberFormat.getInstance());
		imagePriceField.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);

        contractImageCarePriceField = new JContractImageCarePriceField(9);
        contractImageCarePriceField.setParentTitle(res.getString("lblPrice_Text"));
        contractImageCarePriceField.setNumberFormat(NumberFormat.getInstance());
        contractImageCarePriceField.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
	}

	protected void jbInit() {
		// line++ is a post-increment, so the heading label and the loss-charges box share row 1,
		// residual value and repair take rows 2 and 3, and the price label and its field share row
		// 4.
		int line = 1;
		addComponent(lblImageCareFor,line,1);
		addComponent(cbLossCharges,line++,2);
		addComponent(cbResidualValue,line++,2);
		addComponent(cbRepair,line++,2);
		addComponent(lblPrice,line,1);
        if (fromContract)
            addComponent(contractImageCarePriceField,line++,2);
        else
		    addComponent(imagePriceField,line++,2);
	}

	/* value combines repair = 1, loss charges = 2, residual value = 4 */
	public int getImageCareValue() {
		// Tests each of the eight checkbox combinations in turn; for example, loss charges plus
		// residual value with repair cleared matches the case that returns 6. All eight
		// combinations are listed, so no combination reaches the final return.
		if(
		!cbLossCharges.isSelected() &&
		!cbRepair.isSelected() && !cbResidualValue.isSelected())
		{
			return 0;
		}

		if(
	    !cbLossCharges.isSelected() &&
		 cbRepair.isSelected() && !cbResidualValue.isSelected())
		{
			return 1;
		}

		if(
		cbLossCharges.isSelected() &&
		!cbRepair.isSelected() && !cbResidualValue.isSelected())
		{
			return 2;
		}

		if(
		cbLossCharges.isSelected() &&
		 cbRepair.isSelected() && !cbResidualValue.isSelected())
		{
			return 3;
		}

		if(
		!cbLossCharges.isSelected() &&
		!cbRepair.isSelected() && cbResidualValue.isSelected())
		{
			return 4;
		}

		if(
		!cbLossCharges.isSelected() &&
		 cbRepair.isSelected() && cbResidualValue.isSelected())
		{
			return 5;
		}

		if(
		cbLossCharges.isSelected() &&
		!cbRepair.isSelected() && cbResidualValue.isSelected())
		{
			return 6;
		}

		if(
		cbLossCharges.isSelected() &&
		cbRepair.isSelected() && cbResidualValue.isSelected())
		{
			return 7;
		}

		return 0;
	}

    /**
     * Does the reverse of getImageCareValue: opt 5 ticks repair and residual value and clears loss
     * charges. Any value outside 1 to 7, including 0 or a negative, clears all three boxes.
     */
    public void mapObjectToScreenImageCareValues(int opt) {
            cbLossCharges.setSelected(
            opt==2 ||
            opt==3 ||
            opt==6 ||
            opt==7);

        cbRepair.setSelected(
                    opt==1 ||
                    opt==3 ||
                    opt==5 ||
                    opt==7);

        cbResidualValue.setSelected(
                    opt==4 ||
                    opt==5 ||
                    opt==6 ||
                    opt==7);

        // Runs after the boxes are set in code so the price field's enabled state matches them.
        refreshImageCarePriceField();
	}

	/* is called from listeners, but can be called also after mapping values to the screen */
	protected void refreshImageCarePriceField() {
        if(
             cbLossCharges.isSelected() ||
             cbRepair.isSelected() ||
             cbResidualValue.isSelected()
           )
            setImageCareFieldEnabled(true);
        else
            {
            setImageCareFieldEnabled(false);
            }
    }

    /**
     * Toggles only the price field that jbInit placed on the panel and leaves the other one
     * unchanged.
     */
    private void setImageCareFieldEnabled(boolean enabled) {
        if (fromContract)
            contractImageCarePriceField.setEnabled(enabled);
        else
            imagePriceField.setEnabled(enabled);
    }

    /**
     * Gives the standalone price field exactly as many fraction digits as the customer's currency
     * defines, so with 2 decimals a value of 5 formats as 5.00 in an English locale. plpc, its
     * customer and its currency must all be non-null, and the contract price field keeps the
     * default format set in initialize.
     */
    protected void setPriceNumberFormat(ProductListPerCustomer plpc) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(
            plpc.getCustomer().getCurrency().getDecimals());
        numberFormat.setMaximumFractionDigits(
            plpc.getCustomer().getCurrency().getDecimals());
        imagePriceField.setNumberFormat(numberFormat);
        imagePriceField.setSpecificPriority(1);
    }
}
