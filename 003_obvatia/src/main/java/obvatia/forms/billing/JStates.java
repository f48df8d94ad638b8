/*
 * Lets the user view the states of a country: a country combo box at the top and a states table
 * filling the rest of the panel. Mapping a Country to the screen repopulates the table for that
 * country. Mapping back, load, store, create and remove do nothing, and load returns null.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.forms.customer.CountryComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JStates extends JABSPresentationObject {

	ABSResourceBundle res;
	protected JLabel lblCountry;
	protected CountryComboBox cmbCountry;
	protected JTabbedPane mainPanel;
	protected StatesTable statesTable;

	/**
	 * Default constructor: Creates a JStates with an empty Country
	 * as its current object.
	 */
	public JStates() {
		super();
		Country country = new Country();
		setCurrentObject(country);
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// A non-Country object fails this cast with a ClassCastException; a null object reaches
		// populate as null.
		Country country = (Country)po;
		statesTable.populate(country);
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		Country country = (Country)po;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long oID) {
		// Always returns null, so no country is loaded through this form.
		return null;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() {

	}
	
	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() {

	}
	
	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() {

	}
	
	/**
	 * The resource bundle must be loaded first because the country label takes its text from it.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("States_Res");
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		lblCountry = new JLabel();
		lblCountry.setText(res.getString("lblCountry"));
		northPanel.add(lblCountry);
		// The combo box is obtained from the factory method, not a constructor.
		cmbCountry = CountryComboBox.createComboBox();
		cmbCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCountry.setLabelFor(cmbCountry);
		northPanel.add(cmbCountry);
		// The table receives this form as its parent.
		statesTable = new StatesTable(this);
		// With BorderLayout, the selector takes only its preferred height in the north and the
		// states table in the center gets all remaining space when the panel is resized.
		this.setLayout(new BorderLayout());
		this.add(northPanel, BorderLayout.NORTH);
		this.add(statesTable, BorderLayout.CENTER);
	}
	
	/**
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	protected void jbInit() {
		initialize();
	}
}
