/*
 * Shows and edits one country's phone and fax formatting definition as a form, and persists it
 * through the customer manager on the app server. Field values come from the current
 * PhoneFaxDefinition and its parent Country, but only the definition ID, the two masks, the
 * default flag and the parent country are written back. The country's national length, prefix and
 * prefix mask are shown for reading only. jbInit calls initialize before laying out, because the
 * layout adds components that initialize creates.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPFDTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;

public class JFormatDefinitionPerCountry extends JABSPresentationObject {

	ABSGridBagPanel panelGeneral;
	
	ABSResourceBundle res;
	JLabel lblCountry;
	JABSRedisplayField txtCountry;
	JLabel lblPhoneNoLength;
	JABSSpinField spPhoneNoLength;
	JLabel lblNationalPrefixCode;
	JABSRedisplayField txtNationalPrefixCode;
	JLabel lblNationalPrefixFormat;
	JABSRedisplayField txtNationalPrefixFormat;
	JLabel lblDefinitionID;
	JABSNumberTextField txtDefinitionID;
	JLabel lblNationalFormatMask;
	JABSPFDTextField txtNationalFormatMask;
	JLabel lblInternationalFormatMask;
	JABSPFDTextField txtInternationalFormatMask;
	JABSCheckBox cbDefaultMask;
	
	public JFormatDefinitionPerCountry(){
		// Installs an empty definition so that a current object exists before any load.
		setCurrentObject(new PhoneFaxDefinition());
	}
	

	/** 
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// A null object leaves every field as it was.
		if(po == null)
			return;
		PhoneFaxDefinition pfDef = (PhoneFaxDefinition)po;
		
		// Nothing in this class enables the length spinner again once it has been disabled here.
		if(getMode() == 1)
			spPhoneNoLength.setEnabled(false);
		
		Country country = (Country)getParentObject();
		// With no parent country the method returns early, so the ID, masks and checkbox keep
		// their earlier values.
		if(country == null)
			return;
		// Concatenating with "" turns the country code into a string, which is shown next to the
		// description.
		txtCountry.setText(country.getCode()+"", country.getDescription());
		
		if(getMode() == 1){
			try{
				// In mode 1 the ID comes from the server lookup by country, not from the object.
				// If the lookup fails, the stack trace is printed and the field shows the ID held
				// by the object.
				txtDefinitionID.setValue(ProxyAppServer.getInstance().
						getCustomerMgr().getPhoneFaxDefID(country.getID()));
			} catch(Exception exc){
				exc.printStackTrace();
				txtDefinitionID.setValue(pfDef.getDefinition_ID());
			}
		}
		else 
			txtDefinitionID.setValue(pfDef.getDefinition_ID());
		// Without communication info the spinner keeps its current value (7 from initialize on
		// first display), and the prefix fields keep theirs.
		if(country.getCountryCommInfo() != null){
			spPhoneNoLength.setIntValue(country.getCountryCommInfo().getNationalPhoneLength());
			txtNationalPrefixCode.setText(country.getCountryCommInfo().getNationalPrefix());
			txtNationalPrefixFormat.setText(country.getCountryCommInfo().getNationalPrefixMask());
		}
		txtNationalFormatMask.setText(pfDef.getNationalPhoneNoMask());
		txtInternationalFormatMask.setText(pfDef.getInternationalPhoneMask());
		cbDefaultMask.setSelected(pfDef.isDefaultMask());
	}

	/** 
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		PhoneFaxDefinition pfDef = (PhoneFaxDefinition)po;
		// The cast comes before the null check, which is fine because casting null throws nothing.
		if(pfDef == null)
			return;
		
		Country country = (Country)getParentObject();
		// When there is no parent, the definition keeps whatever country it already holds.
		if(country != null)
			pfDef.setCountry(country);
		
		// The ID is read back from the field, so in mode 1 the value stored is the one from the
		// server lookup.
		pfDef.setDefinition_ID(txtDefinitionID.getValue());
		pfDef.setNationalPhoneNoMask(txtNationalFormatMask.getText());
		pfDef.setInternationalPhoneMask(txtInternationalFormatMask.getText());
		pfDef.setDefaultMask(cbDefaultMask.isSelected());
	}

	/** 
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		PersistentObject po =  ProxyAppServer.getInstance().getCustomerMgr().
			genericLoad(id, PhoneFaxDefinition.class);
		return po;
	}

	/** 
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		// This sends the current object as it stands and does not read the form fields itself.
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	/** 
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the server is written into the same object, so a later store or
		// remove refers to the new record.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	/** 
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
		// Deletes by the current object's ID, read from the object at the time of the call.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(
				getCurrentObject().getID(), PhoneFaxDefinition.class);
	}
	
	protected void initialize(){
		// All label texts are looked up by key in the Country_Res bundle.
		res = ABSResourceBundle.getBundle("Country_Res");
		lblCountry = new JLabel(res.getString("lblCountry"));
		lblPhoneNoLength = new JLabel(res.getString("lblPhoneNumberLength"));
		lblNationalPrefixCode = new JLabel(res.getString("lblNationalPrefixCode"));
		lblNationalPrefixFormat = new JLabel(res.getString("lblNationalPrefixFormat"));
		lblDefinitionID = new JLabel(res.getString("lblDefinitionID"));
		lblNationalFormatMask = new JLabel(res.getString("lblNationalFormatMask"));
		lblInternationalFormatMask = new JLabel(res.getString("lblInternationalFormatMask"));
		
		txtCountry = new JABSRedisplayField();
		txtCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		spPhoneNoLength = new JABSSpinField();
		// Limits the length to 1 to 15, with 7 shown until a country with communication info
		// replaces it.
		spPhoneNoLength.setMinMaxValues(1, 15);
		spPhoneNoLength.setIntValue(7);
		spPhoneNoLength.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		
		txtNationalPrefixCode = new JABSRedisplayField();
		txtNationalPrefixCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		txtNationalPrefixFormat = new JABSRedisplayField();
		txtNationalPrefixFormat.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		txtDefinitionID = new JABSNumberTextField();
		txtDefinitionID.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// The ID and both mask fields are marked not null, and each gets its label text as its
		// accessible name.
		txtDefinitionID.setNotNull(true);
		txtDefinitionID.getAccessibleContext().setAccessibleName(res.getString("lblDefinitionID"));
		
		txtNationalFormatMask = new JABSPFDTextField();
		txtNationalFormatMask.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtNationalFormatMask.setNotNull(true);
		txtNationalFormatMask.getAccessibleContext().setAccessibleName
			(res.getString("lblNationalFormatMask"));
		
		txtInternationalFormatMask = new JABSPFDTextField();
		txtInternationalFormatMask.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtInternationalFormatMask.setNotNull(true);
		txtInternationalFormatMask.getAccessibleContext().setAccessibleName
			(res.getString("lblInternationalFormatMask"));
		
		
		cbDefaultMask = new JABSCheckBox(res.getString("cbDefaultFormattingMask"));
	}
	
	/** 
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	protected void jbInit() {
		initialize();
		
		panelGeneral = new ABSGridBagPanel();
		// Rows run from 1 to 8, with labels in column 1 and inputs in column 2.
		byte line = 1;
		panelGeneral.addComponent(lblCountry, line, 1);
		panelGeneral.addComponent(txtCountry, line, 2);
		
		line++;
		panelGeneral.addComponent(lblPhoneNoLength, line, 1);
		panelGeneral.addComponent(spPhoneNoLength, line, 2);
		
		line++;
		panelGeneral.addComponent(lblNationalPrefixCode, line, 1);
		panelGeneral.addComponent(txtNationalPrefixCode, line, 2);
		
		line++;
		panelGeneral.addComponent(lblNationalPrefixFormat, line, 1);
		panelGeneral.addComponent(txtNationalPrefixFormat, line, 2);
		
		line++;
		panelGeneral.addComponent(lblDefinitionID, line, 1);
		panelGeneral.addComponent(txtDefinitionID, line, 2);
		
		line++;
		panelGeneral.addComponent(lblNationalFormatMask, line, 1);
		panelGeneral.addComponent(txtNationalFormatMask, line, 2);
		
		line++;
		panelGeneral.addComponent(lblInternationalFormatMask, line, 1);
		panelGeneral.addComponent(txtInternationalFormatMask, line, 2);
		
		line++;
		// The checkbox carries its own text, so it sits in column 2 with no label beside it.
		panelGeneral.addComponent(cbDefaultMask, line, 2);
		line++;
		add(panelGeneral);
	}

	/** 
	 * @see obvatia.swing.JABSPresentationObject#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// Only at access level 1 is the call passed on, and at any other level the form keeps its
		// current enabled state.
		if(getAccessLevel() == 1)
			super.setEnabled(enabled);
	}

	/** 
	 * @see obvatia.swing.JABSPresentationObject#validateObject()
	 */
	protected boolean validateObject() {
		// Adds no checks of its own, so the result always equals the base class result.
		boolean ret = super.validateObject();
		if(!ret)
			return ret;
		return true;
	}
}
