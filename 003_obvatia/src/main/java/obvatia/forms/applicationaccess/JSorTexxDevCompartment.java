/*
 * Edits the box, rack and compartment numbers of one SorTexxDevCompartment. In mode 1,
 * mapObjectToScreen links the compartment to its parent SorTexxDeviceConfig and proposes the next
 * box number before it fills the three number fields. mapScreenToObject copies the three fields
 * back as ints. jbInit calls initialize to create the labelled fields and then places them in
 * three grid rows.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JSorTexxDevCompartment extends JABSPresentationObjectGeneric<SorTexxDevCompartment> {

	
	private transient ABSResourceBundle res;

	private JLabel 				lblBoxNumber;
	private JABSNumberTextField txtBoxNumber;

	private JLabel 				lblRackNumber;
	private JABSNumberTextField txtRackNumber;

	private JLabel 				lblCompartmentNumber;
	private JABSNumberTextField txtCompartmentNumber;
	    
	public JSorTexxDevCompartment(){
	      this.setCurrentObject(new SorTexxDevCompartment());
	}

	@Override
	protected void mapObjectToScreen(SorTexxDevCompartment sorTexxDevCompartment) {
		if(this.getMode() == 1){
			// The parent object must be a SorTexxDeviceConfig; any other type makes the cast
			// throw.
			SorTexxDeviceConfig parent = (SorTexxDeviceConfig)this.getParentObject();
			sorTexxDevCompartment.setSorTexxDeviceConfig(parent);
			
			//Find a free box number
			int maxBox =0;
			
			if(parent.getCompartments() != null )
				for(SorTexxDevCompartment c:parent.getCompartments()){
					if(maxBox < c.getBoxNumber())
						maxBox = c.getBoxNumber();
				}	
			
			sorTexxDevCompartment.setBoxNumber(maxBox + 1);
		}
		
		// These lines run in every mode, so in mode 1 the proposed box number appears on screen.
		txtBoxNumber.setValue(sorTexxDevCompartment.getBoxNumber());
		txtRackNumber.setValue(sorTexxDevCompartment.getRackNumber());
		txtCompartmentNumber.setValue(sorTexxDevCompartment.getCompartmentNumber());
	}

	@Override
	protected void mapScreenToObject(SorTexxDevCompartment sorTexxDevCompartment) {

		// Each field's value is cast to int before it is stored on the compartment.
		sorTexxDevCompartment.setBoxNumber((int) txtBoxNumber.getValue());
		sorTexxDevCompartment.setRackNumber((int) txtRackNumber.getValue());
		sorTexxDevCompartment.setCompartmentNumber((int) txtCompartmentNumber.getValue());
	}
	
	protected void initialize() {
		
		res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");

		lblBoxNumber = new JLabel();
		lblBoxNumber.setText(res.getString("colBoxNumber"));
		txtBoxNumber = new JABSNumberTextField();
		// All three number fields are marked not-null and use the short field size.
		txtBoxNumber.setNotNull(true);
		txtBoxNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblBoxNumber.setLabelFor(txtBoxNumber);
		
		lblRackNumber = new JLabel();
		lblRackNumber.setText(res.getString("colRackNumber"));
		txtRackNumber = new JABSNumberTextField();
		txtRackNumber.setNotNull(true);
		txtRackNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblRackNumber.setLabelFor(txtRackNumber);
		
		lblCompartmentNumber = new JLabel();
		lblCompartmentNumber.setText(res.getString("colCompartmentNumber"));
		txtCompartmentNumber = new JABSNumberTextField();
		txtCompartmentNumber.setNotNull(true);
		txtCompartmentNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCompartmentNumber.setLabelFor(txtCompartmentNumber);
	}
	
	@Override
	protected void jbInit() {
		initialize();

		ABSGridBagPanel panelMain = new ABSGridBagPanel();

		// Each row holds the label in column 1 and its field spanning columns 2 and 3.
		int row=1;
		panelMain.addComponent(lblBoxNumber, row, 1);
		panelMain.addComponent(txtBoxNumber, row, 2, 2, 1);

		row++;
		panelMain.addComponent(lblRackNumber, row, 1);
		panelMain.addComponent(txtRackNumber, row, 2, 2, 1);

		row++;
		panelMain.addComponent(lblCompartmentNumber, row, 1);
		panelMain.addComponent(txtCompartmentNumber, row, 2, 2, 1);
		
		row++;
		this.setLayout(new BorderLayout());
		this.add(panelMain, java.awt.BorderLayout.CENTER);
	}
	
	
}
