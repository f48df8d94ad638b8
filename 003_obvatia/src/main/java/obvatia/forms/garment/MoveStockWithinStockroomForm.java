package obvatia.forms.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.swing.JABSTablePanel;

import java.awt.Frame;

/**
 * The extended move stock dialog (setting USEMOVESTOCKDIALOGEXT = 1): moves stock within a
 * stockroom like MoveStockForm. Its selections tab offers scanning only while no counted quantity
 * has been entered in the stock inventory table.
 */
public class MoveStockWithinStockroomForm extends MoveStockForm {

    /** whether the scan options of the selections tab are enabled */
    private boolean selectionsTabEnabledScanning = true;

    public MoveStockWithinStockroomForm(Frame f, JABSTablePanel parentPanel) throws Exception {
        super(f, parentPanel);
    }

    /** @param fromCheckinMonitor true when opened from the check-in monitor; the form does not use it */
    public void setCallParameters(StockRoomLocation srl, StockReservationPerGrade srg, boolean loadSelection,
            boolean fromCheckinMonitor) {
        setCallParameters(srl, srg, loadSelection);
    }

    /** Moves the selected stock. */
    public void actionMovePressed() {
        actionOk();
    }

    public boolean isSelectionsTabEnabledScanning() {
        return selectionsTabEnabledScanning;
    }

    public void setSelectionsTabDisabledProducts() {
        selectionsTabEnabledScanning = false;
    }

    public void setSelectionsTabEnabledProducts() {
        selectionsTabEnabledScanning = true;
    }
}
