/*
 * Read-only panel for one DTOBagTag: seven redisplay fields are filled from the tag, and a tab
 * holds a SoilCountLinesTable that is repopulated each time a tag is mapped to the screen. Nothing
 * flows back: load returns the current object whatever ID it gets, while mapScreenToObject, store,
 * create and remove do nothing. jbInit calls initialize before laying out, so every field exists
 * before it is placed.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Read-only detail of a bag tag of the status control: its customer, department, distribution
 * point, packing note and the dates of pick-up, delivery and last scan, and the lines of its soil count.
 */
public class JBagTagDetail extends JABSPresentationObject {

	/**
	 * Assigned in initialize, which jbInit runs before reading any label.
	 */
	private ABSResourceBundle res;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtDepartment;
	private JABSRedisplayField txtDistributionPoint;
	private JABSRedisplayField txtPackingNote;
	private JABSRedisplayField txtPickUpDate;
	private JABSRedisplayField txtDeliveryDate;
	private JABSRedisplayField txtLastScan;
	/**
	 * Built with this panel as parent and repopulated on every mapObjectToScreen.
	 */
	private SoilCountLinesTable soilCountLinesTable;

	public JBagTagDetail() {
		// An empty tag from the start, so load has an object to return before any tag is shown.
		setCurrentObject(new DTOBagTag());
	}

	/**
	 * Null shows as empty text; for department number 12 with no description the field reads "12
	 * ".
	 */
	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		DTOBagTag bagTag = (DTOBagTag) po;
		// The customer number is joined without text(), unlike the other parts.
		txtCustomer.setText(bagTag.getCustomerNumber() + " " + text(bagTag.getCustomerName()));
		txtDepartment.setText(text(bagTag.getDepartmentNumber()) + " " + text(bagTag.getDepartmentDescription()));
		txtDistributionPoint.setText(text(bagTag.getDistributionPointNr()) + " " + text(bagTag.getDistributionPointDesc()));
		// A packing note number of zero or below shows as an empty field.
		txtPackingNote.setText(bagTag.getPackingNoteNR() > 0 ? String.valueOf(bagTag.getPackingNoteNR()) : "");
		txtPickUpDate.setText(text(bagTag.getPickUpDate()));
		txtDeliveryDate.setText(text(bagTag.getDeliveryDate()));
		txtLastScan.setText(text(bagTag.getLastScanTimestamp()));
		// The soil count lines are reloaded after the fields are filled.
		soilCountLinesTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	/**
	 * No server call: the tag set last is returned whatever the ID.
	 */
	public PersistentObject load(long id) throws Exception {
		return getCurrentObject();
	}

	public void store() throws Exception {
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	/**
	 * Every field gets the long width.
	 */
	private JABSRedisplayField field() {
		JABSRedisplayField field = new JABSRedisplayField();
		field.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		return field;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");
		txtCustomer = field();
		txtDepartment = field();
		txtDistributionPoint = field();
		txtPackingNote = field();
		txtPickUpDate = field();
		txtDeliveryDate = field();
		txtLastScan = field();
		soilCountLinesTable = new SoilCountLinesTable(this);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Keys and fields pair by index: row i + 1 has the label in column 1 and the field in
		// column 2, so both arrays must keep the same length and order.
		String[] keys = { "colCustomer", "colDepartment", "colDistributionPoint", "colPackingNote", "colPickUpDate", "colDeliveryDate",
				"colLastScan" };
		JABSRedisplayField[] fields = { txtCustomer, txtDepartment, txtDistributionPoint, txtPackingNote, txtPickUpDate, txtDeliveryDate,
				txtLastScan };
		for (int i = 0; i < keys.length; i++) {
			panel.addComponent(new JLabel(res.getString(keys[i])), i + 1, 1);
			panel.addComponent(fields[i], i + 1, 2);
		}
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("tabSoilCounts"), soilCountLinesTable);
		// Fields on top, the soil count tab filling the rest.
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
}
