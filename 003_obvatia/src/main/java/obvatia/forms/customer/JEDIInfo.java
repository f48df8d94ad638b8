/*
 * Edits one EDIInfo record, which holds a code, a description and four optional identifiers.
 * jbInit first builds the controls through initialize and then lays them out. mapObjectToScreen
 * fills the fields and remembers the loaded identifier values, and mapScreenToObject copies the
 * field text back onto the record. create, load and store go through the customer manager of
 * ProxyAppServer. After updating, store compares the remembered identifiers with the current field
 * text and calls updateCustomerEdiValues with one flag per identifier when any previously filled
 * identifier has been emptied; remove does nothing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.EDIInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class JEDIInfo
	extends JABSPresentationObject
{
	/**
	 * Loaded in initialize, so it is null until jbInit has run.
	 */
	private ABSResourceBundle res;	

	// Main Panel
	protected JPanel panelMain;

	// Code/Description
	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;

	// EDI Identifiers
	private JABSFaddingLabel lblIdentifiers;
	protected JLabel lblIdentifier1;
	protected JABSDescriptionField txtIdentifier1;
	protected JLabel lblIdentifier2;
	protected JABSDescriptionField txtIdentifier2;
	protected JLabel lblIdentifier3;
	protected JABSDescriptionField txtIdentifier3;
	protected JLabel lblIdentifier4;
	protected JABSDescriptionField txtIdentifier4;
	
	/**
	 * Snapshot of the identifiers taken by the last mapObjectToScreen, which store compares
	 * against. The empty-string defaults mean that, while no record has been mapped, store finds
	 * no identifier cleared.
	 */
	String oldTxtIdentifier1 = "";
	String oldTxtIdentifier2 = "";
	String oldTxtIdentifier3 = "";
	String oldTxtIdentifier4 = "";

	public JEDIInfo()
	{
		// A blank record is current until a load replaces it, so the mapping methods always have
		// an EDIInfo to cast.
		setCurrentObject(new EDIInfo());
	}

	@Override
	public void create()
		throws Exception
	{
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new id, which is written back so that later calls to store,
		// and the getID passed to updateCustomerEdiValues, refer to the created record.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	@Override
	public PersistentObject load(long id)
		throws Exception
	{
		PersistentObject po =
			ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, EDIInfo.class);
		return po;
	}

	@Override
	public void remove()
		throws Exception
	{
		// do nothing
	}

	@Override
	public void store()
		throws Exception
	{
		// The record is updated before the cleared check, so if genericUpdate throws,
		// updateCustomerEdiValues is never called.
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
		
		// A flag becomes true only when an identifier went from non-empty to null or empty. For
		// example, old "ABC" with field "" gives true, old "ABC" with field "XYZ" gives false, and
		// old "" with field "XYZ" gives false.
		boolean isIdentifier1Changed = false;
		boolean isIdentifier2Changed = false;
		boolean isIdentifier3Changed = false;
		boolean isIdentifier4Changed = false;

		// The old value is null-checked because it comes straight from the record's getter in
		// mapObjectToScreen.
		if (oldTxtIdentifier1 != null && !oldTxtIdentifier1.equals("") && (txtIdentifier1.getText() == null || txtIdentifier1.getText().equals("") ) )
		{
			isIdentifier1Changed = true;
		}
		if (oldTxtIdentifier2 != null && !oldTxtIdentifier2.equals("") && (txtIdentifier2.getText() == null || txtIdentifier2.getText().equals("") ) )
		{
			isIdentifier2Changed = true;
		}
		if (oldTxtIdentifier3 != null && !oldTxtIdentifier3.equals("") && (txtIdentifier3.getText() == null || txtIdentifier3.getText().equals("") ) )
		{
			isIdentifier3Changed = true;
		}
		if (oldTxtIdentifier4 != null && !oldTxtIdentifier4.equals("") && (txtIdentifier4.getText() == null || txtIdentifier4.getText().equals("") ) )
		{
			isIdentifier4Changed = true;
		}
		
		// The extra server call is made only when at least one identifier was cleared; a plain
		// update needs nothing more.
		if (isIdentifier1Changed || isIdentifier2Changed || isIdentifier3Changed || isIdentifier4Changed)
		{
			ProxyAppServer.getInstance().getCustomerMgr().updateCustomerEdiValues(getCurrentObject().getID(), isIdentifier1Changed, isIdentifier2Changed, isIdentifier3Changed, isIdentifier4Changed);
		}
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		// The cast assumes the framework always passes an EDIInfo; any other type throws
		// ClassCastException.
		EDIInfo ediInfo = (EDIInfo) po;
		ediInfo.setCode(txtCode.getText());
		ediInfo.setDescription(txtDescription.getText());
		ediInfo.setIdentifier1(txtIdentifier1.getText());
		ediInfo.setIdentifier2(txtIdentifier2.getText());
		ediInfo.setIdentifier3(txtIdentifier3.getText());
		ediInfo.setIdentifier4(txtIdentifier4.getText());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		EDIInfo ediInfo = (EDIInfo) po;
		txtCode.setText(ediInfo.getCode());
		txtDescription.setText(ediInfo.getDescription());
		txtIdentifier1.setText(ediInfo.getIdentifier1());
		txtIdentifier2.setText(ediInfo.getIdentifier2());
		txtIdentifier3.setText(ediInfo.getIdentifier3());
		txtIdentifier4.setText(ediInfo.getIdentifier4());
		
		// The snapshot comes from the record, not from the fields, so it reflects the stored
		// values even if a field alters the text it shows.
		oldTxtIdentifier1 = ediInfo.getIdentifier1();
		oldTxtIdentifier2 = ediInfo.getIdentifier2();
		oldTxtIdentifier3 = ediInfo.getIdentifier3();
		oldTxtIdentifier4 = ediInfo.getIdentifier4();

	}

	protected void initialize()
	{
		// The bundle must be loaded before any label text is read from it.
		res = ABSResourceBundle.getBundle("EDIInfo_Res");

		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode"));
		txtCode = new JABSStringTextField();
		// The code is required, limited to 6 characters and uppercased; the description allows 30
		// characters.
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));
		txtDescription = new JABSDescriptionField();
		txtDescription.setNoOfChars(30);
		txtDescription.setNotNull(true);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);

		lblIdentifiers = new JABSFaddingLabel();
		lblIdentifiers.setText(res.getString("lblIdentifiers"));

		lblIdentifier1 = new JLabel();
		lblIdentifier1.setText(res.getString("lblIdentifier1"));
		txtIdentifier1 = new JABSDescriptionField();
		// Identifiers may be left empty, which is how store detects that one was cleared, and each
		// allows up to 100 characters.
		txtIdentifier1.setNotNull(false);
		txtIdentifier1.setNoOfChars(100);
		txtIdentifier1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblIdentifier1.setLabelFor(txtIdentifier1);

		lblIdentifier2 = new JLabel();
		lblIdentifier2.setText(res.getString("lblIdentifier2"));
		txtIdentifier2 = new JABSDescriptionField();
		txtIdentifier2.setNotNull(false);
		txtIdentifier2.setNoOfChars(100);
		txtIdentifier2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblIdentifier2.setLabelFor(txtIdentifier2);

		lblIdentifier3 = new JLabel();
		lblIdentifier3.setText(res.getString("lblIdentifier3"));
		txtIdentifier3 = new JABSDescriptionField();
		txtIdentifier3.setNotNull(false);
		txtIdentifier3.setNoOfChars(100);
		txtIdentifier3.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblIdentifier3.setLabelFor(txtIdentifier3);

		lblIdentifier4 = new JLabel();
		lblIdentifier4.setText(res.getString("lblIdentifier4"));
		txtIdentifier4 = new JABSDescriptionField();
		txtIdentifier4.setNotNull(false);
		txtIdentifier4.setNoOfChars(100);
		txtIdentifier4.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblIdentifier4.setLabelFor(txtIdentifier4);

	}

	@Override
	protected void jbInit()
	{
		// The layout below adds the components that initialize creates, so it must run first.
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// Input fields
		int index = 1;
		gridBagPanel.addComponent(lblCode, index, 1);
		gridBagPanel.addFilledComponent(txtCode, index++, 2);
		gridBagPanel.addComponent(lblDescription, index, 1);
		gridBagPanel.addFilledComponent(txtDescription, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		// EDI Identifiers
		gridBagPanel.addFilledComponent(lblIdentifiers, index++, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblIdentifier1, index, 1);
		gridBagPanel.addFilledComponent(txtIdentifier1, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblIdentifier2, index, 1);
		gridBagPanel.addFilledComponent(txtIdentifier2, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblIdentifier3, index, 1);
		gridBagPanel.addFilledComponent(txtIdentifier3, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblIdentifier4, index, 1);
		gridBagPanel.addFilledComponent(txtIdentifier4, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);


		// Layout
		this.setLayout(new BorderLayout());
		// The grid panel fills the form through the CENTER region of the BorderLayout.
		this.add(gridBagPanel, BorderLayout.CENTER);
	}

}
