package obvatia.swing;

import java.sql.Date;

import javax.swing.JButton;

/**
 * Told when the user clicks a day (or drags over days) in a year calendar.
 */
public interface IDayClickListener {

	void mouseLeftClicked(JButton object, Date date);

	void mouseRightClicked(JButton object, Date date);

	/** a range of days chosen with the left mouse button */
	void mouseLeftClicked(JButton object, Date dateStart, Date dateEnd);
}
