/*
 * Shows a table of the route stops of one customer process list detail inside a simple frame. The
 * constructor stores the detail before calling jbInit, because the table's populate call reads the
 * detail back through getCpl. Building the frame applies the default font, and a close through
 * actionClose destroys the table and applies the delivery-note font.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.forms.ABSSimpleFrame;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class CPLRouteStopsFrame extends ABSSimpleFrame {
	ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
	CPLRouteStopsTable cplRouteStopsTable;
	CustomerProcessListDetail cpl;
	public CPLRouteStopsFrame() throws Exception {
		this(null);
	}
	public CPLRouteStopsFrame(CustomerProcessListDetail customerProcessListDetail) throws Exception {
		// This must be set before jbInit runs. With the no-argument constructor it stays null, and
		// the table then receives a null collection.
		cpl = customerProcessListDetail;
		ABSSettings.setDefaultFont();
		jbInit();
		btnExit.setVisible(false);
		titleForm.setVisible(false);
		setTitleDialog(res.getString("routeStops")); 
    	pack();
	}
	
	public void jbInit()throws Exception {
		super.jbInit();
		cplRouteStopsTable = new CPLRouteStopsTable(this);
    	cplRouteStopsTable.setPreferredSize(new Dimension(600,300));
    	cplRouteStopsTable.populate();
    	getContentPane().add(cplRouteStopsTable,BorderLayout.CENTER);    	
	}
	
	public boolean actionClose(){
		// The table cleanup and the font change run only when the superclass agrees to close.
		// Otherwise false is returned and nothing else changes.
		if(super.actionClose()) {
			cplRouteStopsTable.actionDestroy();
			ABSSettings.setDeliveryNoteFont();
			return true;
		}
	 	return false;
	}
	public CustomerProcessListDetail getCpl() {
		return cpl;
	}
	public void setCpl(CustomerProcessListDetail cpl) {
		this.cpl = cpl;
	}

}
