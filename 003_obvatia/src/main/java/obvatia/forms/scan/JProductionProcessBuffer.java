/*
 * Edits a production process buffer: its code and its description, in two text fields on one grid.
 * The form is built on the generic presentation base, so both mapping methods receive the buffer
 * already typed, with no cast. Saving copies both fields back and also sets the buffer's plant
 * from the form's parent object. A null buffer is skipped in both directions.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

/**
 * A buffer of the production process of a plant: its code and description.
 */
public class JProductionProcessBuffer extends JABSPresentationObjectGeneric<ProductionProcessBuffer> {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JABSStringTextField txtDescription;

	public JProductionProcessBuffer() {
		super();
		// Starts the form on a buffer with ID -1, so the fields map onto an object from the
		// beginning.
		setCurrentObject(new ProductionProcessBuffer(-1));
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ProductionProcessBuffer_Res");
		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(ProductionProcessBuffer o) {
		// With null the method returns at once, so the two fields keep whatever they showed
		// before.
		if (o == null) {
			return;
		}
		txtCode.setText(o.getCode());
		txtDescription.setText(o.getDescription());
	}

	@Override
	protected void mapScreenToObject(ProductionProcessBuffer o) {
		if (o == null) {
			return;
		}
		// Code and description are written back as typed; an empty field is passed on unchanged.
		o.setCode(txtCode.getText());
		o.setDescription(txtDescription.getText());
		// a buffer of the plant whose buffers the grid lists
		o.setPlant((Plant) getParentObject());
	}
}
