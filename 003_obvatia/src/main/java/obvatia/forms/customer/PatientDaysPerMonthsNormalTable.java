/*
 * Subclass of PatientDaysPerMonthsTable that adds nothing and passes panel, adjust flag and title
 * straight through unchanged.
 */
package obvatia.forms.customer;

import javax.swing.JPanel;

public class PatientDaysPerMonthsNormalTable extends PatientDaysPerMonthsTable
{

	public PatientDaysPerMonthsNormalTable(JPanel parentPanel, boolean adjust, String title)
	{
		super(parentPanel, adjust, title);
	}
	

}
