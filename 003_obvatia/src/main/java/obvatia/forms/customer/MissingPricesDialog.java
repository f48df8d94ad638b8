/*
 * Shows the missing-prices form in a non-modal dialog. The constructor runs jbInit, which builds a
 * MissingPricesForm on the same parent frame and puts it in the centre, then sets both titles,
 * puts the form in mode 2 and centres the dialog. setParameters passes the customer, date and
 * price type on to the form, and hasAnyMissingPrices reads the answer back.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JPanel;

public class MissingPricesDialog extends ABSSimpleDialog {
	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
	MissingPricesForm missingPricesForm;
	Frame parentFrame;

	public MissingPricesDialog() {
		// Runs the full constructor with the main frame, then clears the changed flag so the form
		// opens unmodified.
		this(MainFrame.getInstance());
		//Mark the presentation object as not modified
		if (missingPricesForm != null && missingPricesForm.getPresentationObject() != null)
			missingPricesForm.getPresentationObject().setSomethingChanged(false);
	}
	public MissingPricesDialog(Frame parentFrame) {
		super(parentFrame);
		this.parentFrame = parentFrame;
		setModal(false);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();

		if (res == null)
			res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		setTitleDialog(res.getString("titleMissingPrices"));
		missingPricesForm.setTitle(res.getString("titleMissingPrices"));
		missingPricesForm.setMode(2);
		setLocationRelativeTo(parentFrame);
		pack();
	}
	public void addToTitle(JPanel panel) {
		titleForm.add(panel, BorderLayout.EAST);
	}
	public void jbInit() throws Exception{
		super.jbInit();
		try {		
			// The form's own title label is hidden because the dialog shows the title through
			// setTitleDialog.
			missingPricesForm = new MissingPricesForm(this.parentFrame);
			((MissingPricesForm)missingPricesForm).titleLabel.setVisible(false);
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}				
		getContentPane().add(missingPricesForm, BorderLayout.CENTER);		
	}
	
	public void setParameters(Customer customer, Date referenceDate, int priceType) {
		missingPricesForm.setParameters(customer, referenceDate, priceType);
	}
	/**
	 * Gives false when the form was never created.
	 */
	public boolean hasAnyMissingPrices() {
		return missingPricesForm != null && missingPricesForm.hasAnyMissingPrices();
	}
}
