/*
 * Loads the stock correction view for the stockroom chosen in the combo box. Picking an entry runs
 * actionEnterPressed, and so does the constructor. That method sets the chosen StockRoom as the
 * presentation's current object and calls actionAfterLoad. When nothing is selected it shows a
 * blank StockRoom with default values and disables the modifying buttons. Export uses the
 * inventory table or the difference table, depending on the visible tab.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stock correction panel. The stockroom combo selects the stockroom whose data is loaded.
 */
public class StockCorrectionForm extends JDataEntryPanel {

    /**
     * Created and wired in createPresentationObject; the other methods read the combo, tabs and
     * tables through it.
     */
    JStockCorrection presentation;
    /**
     * Lets firstKeyFieldGetFocus move focus to the combo on its first call only.
     */
    private boolean onlyFirst = true;

    public StockCorrectionForm(Frame f) {
        this(0, f);
    }

    public StockCorrectionForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        // Loads whatever the combo holds right after construction, so the form opens with that
        // stockroom or in the blank state.
        actionEnterPressed();
    }

    @Override
    protected void actionEnterPressed() {
        try {
            StockRoom po = (StockRoom) (presentation.cmbStockroom.getSelectedItem());
            if (po == null) {
                presentation.setCurrentObject(new StockRoom());
                presentation.fillDefaultValues();
                disableModifyingButtons();
                return;
            }
            presentation.setCurrentObject(po);
            actionAfterLoad();
        }
        catch (Exception e) {
            presentation.fillDefaultValues();
        }
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        presentation = new JStockCorrection();
        presentation.setParentPresentationObject(this);
        // Each selection in the combo reloads the form through actionEnterPressed.
        presentation.cmbStockroom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionEnterPressed();
            }
        });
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
    public void firstModifiableFieldGetFocus() {}
    
    
    
    @Override
    public JABSTablePanel getTableToExport(){
        // Tab 0 of mainPanel shows the inventory; any other tab index exports the difference
        // table.
        if(presentation.mainPanel.getSelectedIndex() == 0) {
            return presentation.stockInventoryTable;
        } else {
            return presentation.stockDifferenceTable;
        }
    }
}
