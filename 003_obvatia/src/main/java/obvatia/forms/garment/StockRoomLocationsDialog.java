/*
 * Shows a dialog holding a locations table for one stock room; the constructor stores the parent
 * form and stock room, builds the content, sizes and centres the dialog over the main frame, and
 * makes it visible. The no-argument constructor passes no parent form, so no table is built.
 * Before closing, the table's own close handling runs.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

public class StockRoomLocationsDialog extends ABSSimpleDialog {
	ABSResourceBundle res = null;
    StockRoomLocationsTable locationsTable;
	JABSPresentationObjectGeneric parentDataEntryForm;
    StockRoom stockroom;
    public StockRoomLocationsDialog () {
		this(MainFrame.getInstance(), null, null);
    }

    public StockRoomLocationsDialog(Frame frame, JABSPresentationObjectGeneric parentDataEntryForm, StockRoom stockroom) {
        super(frame);
		res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
		this.parentDataEntryForm = parentDataEntryForm;
        this.stockroom = stockroom;
        // The fields must be assigned before this, because jbInit reads parentDataEntryForm and
        // stockroom.
        try {
			jbInit();
		}
		catch(Exception e) {
			// Errors are only printed; the dialog still gets its title and is shown.
			e.printStackTrace();
		}
        setTitle(res.getString("titleStockroom_Locations"));
		titleForm.setVisible(false);
		pack();
		centerDialog();
		setVisible(true);
    }

	public void jbInit() throws Exception {
		super.jbInit();
		// Without a parent form no table is created, and actionsBeforeClosing then skips the
		// table's close handling.
		if( parentDataEntryForm != null ) {
            // Create the locations table
            locationsTable = new StockRoomLocationsSimpleTable(parentDataEntryForm, stockroom);
            locationsTable.setOneFaddingLabel();
            locationsTable.populate();
            locationsTable.setPreferredSize(new Dimension(600, 400));
            getContentPane().add(locationsTable, BorderLayout.CENTER);
        }
    }

	public boolean actionsBeforeClosing() {
        if( locationsTable != null )
            locationsTable.actionCloseDataEntryDialog();
        return true;
	}

    /**
     * Centres over the main frame rather than the screen: a frame at (100,50) sized 1200x800 with
     * a 600x400 dialog gives (100+300, 50+200) = (400,250). A dialog larger than the frame is
     * clamped first, so neither offset goes negative.
     */
    protected void centerDialog() {
		//Center the window
		// Get the parent ULTRA-simple way
		Dimension screenSize = MainFrame.getInstance().getSize();
		Point p = MainFrame.getInstance().getLocation();
		Dimension frameSize = this.getSize();
	    if (frameSize.height > screenSize.height) {
	    	frameSize.height = screenSize.height;
        }
	    if (frameSize.width > screenSize.width) {
    	    frameSize.width = screenSize.width;
	    }
	    setLocation((int)p.getX() + (screenSize.width - frameSize.width) / 2, 
	    			(int)p.getY() + (screenSize.height - frameSize.height) / 2);
    }
}
