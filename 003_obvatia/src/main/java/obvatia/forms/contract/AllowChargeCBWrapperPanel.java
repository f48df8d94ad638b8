/*
 * Lays out the check boxes of a JABSAllowChargeCBWrapper left-aligned in a flow layout; with a
 * null wrapper the panel is left empty with its default layout.
 */
package obvatia.forms.contract;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class AllowChargeCBWrapperPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	JABSAllowChargeCBWrapper allowChargeComp;
	
	public AllowChargeCBWrapperPanel(JABSAllowChargeCBWrapper c) {
		this.allowChargeComp = c;
		this.initialize();
	}
	
	private void initialize() {

		if(this.allowChargeComp == null)
			return;
		
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		allowChargeComp.getCheckBoxes().forEach(p->add(p));
	}
}
