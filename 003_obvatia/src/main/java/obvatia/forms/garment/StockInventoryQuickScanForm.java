/*
 * Quick-scan stock inventory panel in which choosing a stockroom, and the constructor itself, run
 * actionEnterPressed. That method loads the chosen StockRoom into the JStockInventoryQuickScan
 * presentation and then calls its actionStockroomSelected. With exactly one stockroom available it
 * is selected automatically. With none selected, the form shows a blank StockRoom and disables the
 * modifying buttons. The presentation's COM devices panel sits in the title bar, and port opening
 * and closing are forwarded to the presentation.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class StockInventoryQuickScanForm extends JDataEntryPanel {
    
	JStockInventoryQuickScan presentation;
	
	/**
	 * firstKeyFieldGetFocus focuses the combo only while this is true and then clears it; with no
	 * initializer it starts false.
	 */
	boolean onlyFirst;
	
	public StockInventoryQuickScanForm(Frame f) {
        this(0, f);
    }

    public StockInventoryQuickScanForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        actionEnterPressed();
    }

    @Override
    protected void actionEnterPressed() {
     
        try {
            // When the combo holds exactly one stockroom it is selected, so that stockroom loads
            // without a user pick; a null data array or any other size leaves the selection
            // unchanged.
            if(presentation.cmbStockroom.getDataArray()!=null && presentation.cmbStockroom.getDataArray().size()==1) {
                presentation.cmbStockroom.setSelectedIndex(0);
            }
            StockRoom po = (StockRoom) presentation.cmbStockroom.getSelectedItem();
            if (po == null) {
                presentation.setCurrentObject(new StockRoom());
                presentation.fillDefaultValues();
                disableModifyingButtons();
                return;
            }
            presentation.setCurrentObject(po);

            // The form's loaded state is set by actionAfterLoad before the presentation reacts to
            // the newly selected stockroom.
            actionAfterLoad();
            
            presentation.actionStockroomSelected();
        }
        catch (Exception e) {
            // The null check covers failures raised before createPresentationObject assigned
            // presentation.
            if (presentation != null) {
            	presentation.fillDefaultValues();
            }
        }
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        presentation = new JStockInventoryQuickScan();
        presentation.setParentPresentationObject(this);
        presentation.cmbStockroom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionEnterPressed();
            }
        });
        
        // Centered flow layout with a 1 pixel horizontal and 0 vertical gap, and an empty border
        // of 0 at the top and 2 pixels left, bottom and right.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 0));
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		panel.add(presentation.getCOMDevicesPanel());
		titleLabel.add(panel, BorderLayout.EAST);
		
        return presentation;
    }

    @Override
    public void firstKeyFieldGetFocus() {
        if (onlyFirst) {
            presentation.cmbStockroom.requestFocus();
            onlyFirst = false;
        }
    }

    @Override
    public void enableKeyFields() {
        presentation.cmbStockroom.setEnabled(true);
    }

    @Override
    public void firstModifiableFieldGetFocus() {
    }
    
    @Override
	public JABSTablePanel getTableToExport(){
		// Nothing from this panel is offered for export.
		return null;        
	}
    
    @Override
    public void closeComports() {
        if (presentation==null){
            return;
        }
        presentation.closeComports();
    }

    @Override
    public void openComports() throws Exception {
        if (presentation != null) {
            presentation.openComports();
        }
    }
}
