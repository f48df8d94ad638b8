/*
 * An edit form for an ExpirationCode record: its code, description, days sterile and days in
 * stock, with a table of products and OR packs below. mapObjectToScreen and mapScreenToObject copy
 * these four values between the record and the fields, and the mapping also sets the table's
 * parent and repopulates it. load, store, create and remove each go through the ORS manager's
 * generic calls, and create writes the server-assigned ID back into the current object. A change
 * listener caps days in stock at the current days sterile.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.ExpirationCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JExpirationCode extends JABSPresentationObject {
	ABSResourceBundle res;
	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	private JLabel lblDaysSterile;
	private JABSSpinField txtDaysSterile;
	private JLabel lblDaysStock;
	private JABSSpinField txtDaysStock;
	private ProductORPackTable productORPackTable;
	/**
	 * Starts with an empty ExpirationCode so that mapping and create have an object to work on
	 * before any load.
	 */
	public JExpirationCode(){
		setCurrentObject(new ExpirationCode());
	}
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// The object must be an ExpirationCode; any other type fails the cast.
		ExpirationCode expirationcode = (ExpirationCode)po;
		txtCode.setText(expirationcode.getCode());
		txtDescription.setText(expirationcode.getDescription());
		txtDaysSterile.setIntValue(expirationcode.getDaysSterile());
		txtDaysStock.setIntValue(expirationcode.getDaysStock());
		// The parent is set before populate, so the table lists rows for the record being shown.
		productORPackTable.setParentObject(po);
		productORPackTable.populate();
		
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		ExpirationCode expirationcode = (ExpirationCode)po;
		expirationcode.setCode(txtCode.getText());
		expirationcode.setDescription(txtDescription.getText());
		expirationcode.setDaysSterile(txtDaysSterile.getIntValue());
		expirationcode.setDaysStock(txtDaysStock.getIntValue());
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().genericLoad(oID, ExpirationCode.class);
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().genericUpdate(getCurrentObject());

	}

	@Override
	public void create() throws Exception {
		ExpirationCode ec = (ExpirationCode)getCurrentObject();
		// The ID returned by genericCreate is stored on the current object, so later store and
		// remove calls address the new record.
		ec.setID(ProxyAppServer.getInstance().getOrsMgr().genericCreate(getCurrentObject()));

	}

	@Override
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().genericDelete(getObject().getID(), ExpirationCode.class);

	}
	protected void initialize() {
		res = ABSResourceBundle.getBundle("ExpirationCodeForm_Res");
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Expiration Code
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode"));
		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The code is required, at most 6 characters and uppercase; the description is required
		// and at most 40 characters.
		txtCode.setNoOfChars(6);
		txtCode.setNotNull(true);
		txtCode.setUppercase(true);
		lblCode.setLabelFor(txtCode);
		// Description
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(40);
		txtDescription.setNotNull(true);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		// Days Sterile
		lblDaysSterile = new JLabel();
		lblDaysSterile.setText(res.getString("lblDaysSterile"));
		txtDaysSterile = new JABSSpinField();
		txtDaysSterile.setNotNull(true);
		// Both day counts start with a range of 1 to 9999.
		txtDaysSterile.setMinMaxValues(1, 9999);
		txtDaysSterile.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDaysSterile.addChangeListener(new ChangeListener() {
			// days in stock may not exceed the days sterile
			@Override
			public void stateChanged(ChangeEvent e) {
				// Example: days sterile set to 30 makes days in stock accept only 1 to 30. The cap
				// is applied only when days sterile changes.
				txtDaysStock.setMinMaxValues(1, txtDaysSterile.getIntValue());
			}
		});
		lblDaysSterile.setLabelFor(txtDaysSterile);
		// Days Stock
		lblDaysStock = new JLabel();
		lblDaysStock.setText(res.getString("lblDaysStock"));
		txtDaysStock = new JABSSpinField();
		txtDaysStock.setNotNull(true);
		txtDaysStock.setMinMaxValues(1, 9999);
		txtDaysStock.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDaysStock.setLabelFor(txtDaysStock);
		
		// Products and orpacks
		productORPackTable = getProductORPackTable();

		// Each line++ moves to the next grid row once that row's last component is added.
		int line = 1;
		gridBagPanel.addComponent(lblCode, line, 1);
		gridBagPanel.addComponent(txtCode, line++, 2, 2, 1);
		gridBagPanel.addComponent(lblDescription, line, 1);
		gridBagPanel.addComponent(txtDescription, line, 2, 2, 1);
		gridBagPanel.addFilledComponent(new JLabel(), line++, 3, 2, 1, 2);
		gridBagPanel.addComponent(lblDaysSterile, line, 1);
		gridBagPanel.addComponent(txtDaysSterile, line++, 2);
		gridBagPanel.addComponent(lblDaysStock, line, 1);
		gridBagPanel.addComponent(txtDaysStock, line++, 2);

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
		add(productORPackTable, BorderLayout.CENTER);
	}
	/**
	 * Returns a new table on every call; initialize calls it once.
	 */
	public ProductORPackTable getProductORPackTable() {
		return new ProductORPackTable();
	}
	@Override
	protected void jbInit() {
		// All building and layout happen in initialize.
		initialize();
	}
}
