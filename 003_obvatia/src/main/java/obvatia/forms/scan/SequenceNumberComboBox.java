/*
 * Combo box of sequence numbers for a delivery load, backed by a SequenceNumberComboModel. Its
 * data array is replaced either with the numbers the scan manager reports as in progress for a
 * delivery date and load code, or with one given number.
 */
package obvatia.forms.scan;

import obvatia.models.scan.SequenceNumberComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class SequenceNumberComboBox extends JABSComboBox
{
    private SequenceNumberComboModel sequenceNumberComboModel;

    public SequenceNumberComboBox(SequenceNumberComboModel sequenceNumberComboModel) {
        super(sequenceNumberComboModel);
        this.sequenceNumberComboModel = sequenceNumberComboModel;
    }

    public static SequenceNumberComboBox createComboBox() {
        SequenceNumberComboModel sequenceNumberComboModel = new SequenceNumberComboModel();
        
        SequenceNumberComboBox cmbSequenceNumber = new SequenceNumberComboBox(sequenceNumberComboModel);
        return cmbSequenceNumber;
    }

    public void refresh(long deliveryDate, String deliveryLoadCode, boolean noSelection)
    {
        // Reloads, then clears the selection with index -1 whenever the reload left at least one
        // number, so nothing is preselected.
        refresh(deliveryDate, deliveryLoadCode);
        if (sequenceNumberComboModel.getDataArray() != null && !sequenceNumberComboModel.getDataArray().isEmpty())
            setSelectedIndex(-1);
    }

    public void refresh(long deliveryDate, String deliveryLoadCode) {
        ArrayList<String> sequenceNumbers = new ArrayList<String>();
        // If the server call throws, the error is reported and the finally block still stores the
        // empty list created above, so the combo ends up empty instead of keeping the previous
        // numbers.
        try {
            sequenceNumbers = ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadSequenceNumberInProgress(
                deliveryDate, deliveryLoadCode
            );
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            sequenceNumberComboModel.setDataArray(sequenceNumbers);
        }
    }
    
    public void setSequenceNumber(String sequenceNr) {
        // A null number leaves the current list untouched; otherwise the list becomes just this
        // one entry.
        if (sequenceNr!=null) {
            ArrayList<String> sequenceNrs = new ArrayList<String>();
            sequenceNrs.add(sequenceNr);
            sequenceNumberComboModel.setDataArray(sequenceNrs);
        }
    }
}
