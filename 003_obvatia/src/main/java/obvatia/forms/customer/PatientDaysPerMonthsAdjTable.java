/*
 * Subclass of PatientDaysPerMonthsTable that adds nothing and passes panel, adjust flag and title
 * straight through.
 */
package obvatia.forms.customer;

import javax.swing.JPanel;

public class PatientDaysPerMonthsAdjTable extends PatientDaysPerMonthsTable
{
	public PatientDaysPerMonthsAdjTable(JPanel parentPanel, boolean adjust, String title)
	{
		super(parentPanel, adjust, title);
	}
	

}
