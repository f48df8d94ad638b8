/*
 * Form that edits one Chain record: a required code, a name and, when the current plant has the
 * INTERNALCALC module, two optional percentages. Each percentage is switched on by its own
 * checkbox. The module check in initialize decides once whether the percentage widgets exist, and
 * later methods test hasInternalCalc before touching them. mapScreenToObject and mapObjectToScreen
 * convert between an empty percentage field and the -999.0 marker. validateObject adds an upper
 * limit of 100 to the standard checks.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Chain;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JChain extends JABSPresentationObject {
	private ABSResourceBundle res;

	protected JPanel panelMain;
	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;
	protected JABSCheckBox cbCalcLOG;
	protected JABSCheckBox cbCalcCOG;
	protected JLabel lblInternalCalcLOG;
	protected JLabel lblInternalCalcCOG;
	protected JABSRealTextField txtInternalCalcLOG;
	protected JABSRealTextField txtInternalCalcCOG;
	/**
	 * Stays false if the module query throws, so the form then works without the percentage
	 * fields.
	 */
	private boolean hasInternalCalc;
	
	
	public JChain() {
		setCurrentObject(new Chain());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server returns the new record's ID, which is written back onto the current object.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {

		PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Chain.class);

		return po;
	}

	public void remove() throws Exception {

	}

	public void store() throws Exception {

		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po) {

		Chain c = (Chain) po;
		c.setCode(txtCode.getText());
		// The description field holds the chain's name; there is no separate description property
		// here.
		c.setName(txtDescription.getText());
		// -999.0 marks a percentage that is not set
		c.setInternalCalcPercentageLog(hasInternalCalc && txtInternalCalcLOG.isFilled() ? txtInternalCalcLOG.getValue() : -999.0);
		// The module flag is tested first, so the percentage fields, which do not exist without
		// the module, are never read; in that case both percentages are saved as -999.0.
		c.setInternalCalcPercentageCog(hasInternalCalc && txtInternalCalcCOG.isFilled() ? txtInternalCalcCOG.getValue() : -999.0);
	}

	protected void mapObjectToScreen(PersistentObject po) {

		Chain c = (Chain) po;
		txtCode.setText(c.getCode());
		txtDescription.setText(c.getName());
		if (hasInternalCalc) {
			// A checkbox is ticked exactly when its stored percentage differs from the -999.0
			// marker.
			cbCalcLOG.setSelected(c.getInternalCalcPercentageLog() != -999.0);
			cbCalcCOG.setSelected(c.getInternalCalcPercentageCog() != -999.0);
			
			if (c.getInternalCalcPercentageLog() != -999.0)
				txtInternalCalcLOG.setValue(c.getInternalCalcPercentageLog());
			else				
				txtInternalCalcLOG.clearField();
			if (c.getInternalCalcPercentageCog() != -999.0)
				txtInternalCalcCOG.setValue(c.getInternalCalcPercentageCog());
			else
				txtInternalCalcCOG.clearField();
				
			// Applies the same required, cleared and enabled states that the checkbox listeners
			// set, so a loaded record looks as if its boxes had been clicked.
			txtInternalCalcLOG.setNotNull(cbCalcLOG.isSelected());
			txtInternalCalcCOG.setNotNull(cbCalcCOG.isSelected());
			if (!cbCalcCOG.isSelected())
				txtInternalCalcCOG.clearField();
			if (!cbCalcLOG.isSelected())
				txtInternalCalcLOG.clearField();
			txtInternalCalcLOG.setEnabled(cbCalcLOG.isSelected());
			txtInternalCalcCOG.setEnabled(cbCalcCOG.isSelected());
		}
	}

	public JComponent getFocusedComponent(int mode) {
		switch (mode) {		
			case 2:
				return txtDescription;			
			default:
				return txtCode;
		}
	}

	protected void initialize() {

		try {
			// The module is looked up by the plant code of the current business unit.
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
																		"INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		res = ABSResourceBundle.getBundle("Chain_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblName_Text"));
		txtDescription = new JABSDescriptionField();
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		
		if (hasInternalCalc) {
			cbCalcLOG = new JABSCheckBox(res.getString("cbCalcLOG"));
			txtInternalCalcLOG = new JABSRealTextField(5,1);
			txtInternalCalcLOG.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
			txtInternalCalcLOG.setPositive(true);
			// Ticking makes the LOG value required and editable; unticking also empties it, so
			// mapScreenToObject then saves -999.0.
			cbCalcLOG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					txtInternalCalcLOG.setNotNull(cbCalcLOG.isSelected());
					txtInternalCalcLOG.setEnabled(cbCalcLOG.isSelected());
					if (!cbCalcLOG.isSelected())
						txtInternalCalcLOG.clearField();
				}
			});

			lblInternalCalcLOG = new JLabel();
			lblInternalCalcLOG.setText(res.getString("cbCalcLOG"));
			lblInternalCalcLOG.setLabelFor(txtInternalCalcLOG);

			cbCalcCOG = new JABSCheckBox(res.getString("cbCalcCOG"));
			txtInternalCalcCOG = new JABSRealTextField(5,1);
			txtInternalCalcCOG.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
			txtInternalCalcCOG.setPositive(true);
			// The COG checkbox drives its own field the same way as the LOG one, independently of
			// it.
			cbCalcCOG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					txtInternalCalcCOG.setNotNull(cbCalcCOG.isSelected());
					txtInternalCalcCOG.setEnabled(cbCalcCOG.isSelected());
					if (!cbCalcCOG.isSelected())
						txtInternalCalcCOG.clearField();
				}
			});
			lblInternalCalcCOG = new JLabel();
			lblInternalCalcCOG.setText(res.getString("cbCalcCOG"));
			lblInternalCalcCOG.setLabelFor(txtInternalCalcCOG);
		}
	}

	protected void jbInit() {

		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		gridBagPanel.addComponent(lblCode,1,1);
		gridBagPanel.addFilledComponent(txtCode,1,2,2,1,2);
		gridBagPanel.addComponent(lblDescription,2,1);
		gridBagPanel.addFilledComponent(txtDescription,2,2,2,1,2);
		if (hasInternalCalc) {
			// Each checkbox sits in column 2 with its percentage field beside it in column 3, on
			// rows 3 and 4 below the code and name.
			gridBagPanel.addComponent(cbCalcLOG,3,2);
			gridBagPanel.addComponent(txtInternalCalcLOG,3,3);
			gridBagPanel.addComponent(cbCalcCOG,4,2);
			gridBagPanel.addComponent(txtInternalCalcCOG,4,3);
		}

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	protected boolean validateObject() {

		if (!super.validateObject()) { //always call the validateObject method of the superclass to execute the standard validations
			return false;
		}
		// A filled percentage above 100 is rejected with a message: 100.0 passes, 100.5 fails.
		// Empty fields are not checked here.
		double maxValue = 100.0;
		if (hasInternalCalc &&
			txtInternalCalcLOG.isFilled() &&
			txtInternalCalcLOG.getValue() > maxValue) {
			JOptionPane.showMessageDialog(this,res.getString("msgMaxValueLOG"));
			return false;
		}
		// The COG check runs only after the LOG value has passed, so each attempt shows at most
		// one message.
		if (hasInternalCalc &&
				txtInternalCalcCOG.isFilled() &&
				txtInternalCalcCOG.getValue() > maxValue) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxValueCOG"));
				return false;
			}

		return true;
	}
}
