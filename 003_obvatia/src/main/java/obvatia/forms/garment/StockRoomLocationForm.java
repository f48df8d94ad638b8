/*
 * Runs a data-entry panel where the stock room picked in a combo decides which StockRoom the
 * location presentation shows. createPresentationObject builds the presentation, preselects the
 * sole stock room when the combo holds exactly one, and routes every combo action to
 * actionEnterPressed. The firstTime flag separates the initial load from later changes, so the
 * location tables are repopulated only when the user actually switches stock rooms.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StockRoomLocationForm extends JDataEntryPanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
	JStockRoomLocationForm presentation;
	/**
	 * Cleared on the first actionEnterPressed call that finds a selected stock room; while it is
	 * set, the table repopulation in actionEnterPressed is skipped.
	 */
	boolean firstTime = true;
	public StockRoomLocationForm(Frame f) {
		this(0, f);
	}
	
	public StockRoomLocationForm(int accessType, Frame f) {
		super(accessType,f,"", false);
		setTitle(res.getString("Title"));
		// Requires presentation to exist already, since actionEnterPressed reads its combo; it
		// loads whatever stock room is selected at that point.
		actionEnterPressed();
	}

    protected void actionEnterPressed() {
        try{
            StockRoom po = 
                (StockRoom)presentation.cmbStockroom.getSelectedItem();
            // With nothing selected the form shows a blank StockRoom with default values, and
            // modifying is disabled.
            if( po == null ) {
                presentation.setCurrentObject(new StockRoom());
                presentation.fillDefaultValues();
                disableModifyingButtons();
                return;
            }
            // Reselecting the object already shown, or the first load when only one stock room
            // exists, just reloads it without repopulating tables.
            if(po.equals(presentation.getObject()) || 
               (firstTime && presentation.cmbStockroom.getItemCount() == 1)) {//NOT Entering a new StockRoom.
                firstTime = false;
                presentation.setCurrentObject(po);
                actionAfterLoad();
            }else {
                presentation.setCurrentObject(po);
                actionAfterLoad();
                // Example: on the first call with three stock rooms, this branch runs with
                // firstTime still true, so tables are not repopulated; every later switch
                // repopulates them.
                if( !firstTime )
                    // Stockroom has been changed
                    presentation.actionPopulateTables(true);
                firstTime = false;
                presentation.setStockRoomSelected();
            }
        }catch(Exception e){
            // Any failure resets the form to default values and reports the error.
            presentation.fillDefaultValues();
            ExceptionHandler.handle(e);
        }
    }

 

	protected JABSPresentationObject createPresentationObject() {
		presentation = new JStockRoomLocationForm();
		presentation.setParentPresentationObject(this);
		if(presentation.cmbStockroom.getDataArray().size() == 1)
			presentation.setCurrentObject((StockRoom)presentation.cmbStockroom.getDataArray().get(0));
		presentation.cmbStockroom.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionEnterPressed();
                }
			});
		return presentation;
	}
    
    protected void jbInit() {
    	super.jbInit();
    	// Access level 0 maps to presentation mode 2; any other level maps to mode 3.
    	presentation.setMode(getAccessLevel()==0?2:3);
    }

    public void firstKeyFieldGetFocus() {
        presentation.cmbStockroom.requestFocus();
    }

    public void firstModifiableFieldGetFocus() {
    }

    public void enableKeyFields() {
        presentation.cmbStockroom.setEnabled(true);
    }

    public JABSTablePanel getTableToExport() {
        // Tab index 0 exports the locations table; any other tab exports stdLocationsTable.
        if(presentation.mainPanel.getSelectedIndex() == 0)
            return presentation.locationsTable;
        return presentation.stdLocationsTable ;
    }
}
