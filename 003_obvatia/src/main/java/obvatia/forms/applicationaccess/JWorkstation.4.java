package obvatia.forms.applicationaccess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.forms.scan.SignalLightsSetComboBox;
import obvatia.forms.scan.TransactionTypeComboBox;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeZoneComboBox;
import obvatia.util.ABSUtil;

public class JWorkstation extends JABSPresentationObject {
    protected JABSTimeZoneComboBox cmbTimezone;
    
    boolean hasContainer;
    String plantTimezone;
    
    private JABSCheckBox cbSignalLightsSet;
    private SignalLightsSetComboBox cmbSignalLightsSet;
    
    private JABSCheckBox cbWebCam;
    private JABSOptionsComboBox cmbImageSize;
    private JABSStringTextField txtDriverName;
    private JABSStringTextField txtDeviceName;
    private boolean isLinuxOS = ABSUtil.isLinuxOS();
    
    protected TransactionTypeComboBox cmbTransactionType;
    protected TransactionTypeComboBox cmbTransactionTypeKnt;
    protected JABSCheckBox cbTransTypeForProd;
    protected JABSCheckBox cbTransTypeForKnt;
    
    /**
     * Leaves both transaction-type rows unticked, disabled, empty and optional, so no stale type
     * stays required.
     */
    private void resetTransactionTypesControls(){
        cbTransTypeForProd.setSelected(false);
        cbTransTypeForProd.setEnabled(false);
        cmbTransactionType.setEnabled(false);
        cmbTransactionType.setSelectedNullItem();
        cmbTransactionType.setNotNull(false);

        // The container checkbox and combo are touched only when hasContainer is set, so they are
        // never reset on a form without containers.
        if (hasContainer) {
            cbTransTypeForKnt.setSelected(false);
            cbTransTypeForKnt.setEnabled(false);
            cmbTransactionTypeKnt.setEnabled(false);
            cmbTransactionTypeKnt.setSelectedNullItem();
            cmbTransactionTypeKnt.setNotNull(false);
        }
        
    };
    
    
    /**
     * Rebuilds both rows from ws, which may be null; the checkboxes are enabled only when
     * unattended scan is on and the user has rights.
     */
    private void refreshTransactionTypesControls(Workstation ws, boolean hasUnattendedScan){
         cbTransTypeForProd.setEnabled(hasUnattendedScan && hasRights());
         cbTransTypeForProd.setSelected(false);
         
         cmbTransactionType.setSelectedNullItem();
         // Still false here because line 53 cleared the box, so the combo starts disabled and
         // optional; line 60 may tick the box afterwards without re-running these two calls.
         cmbTransactionType.setEnabled(cbTransTypeForProd.isSelected() && hasRights());
         cmbTransactionType.setNotNull(cbTransTypeForProd.isSelected() && hasRights());
         
         if(ws != null && ws.getUnattendedScanTransactType() != null){
             cbTransTypeForProd.setSelected(true);
             cmbTransactionType.setSelectedItem(ws.getUnattendedScanTransactType());
         }
         
         if (hasContainer) {
             cbTransTypeForKnt.setEnabled(hasUnattendedScan && hasRights());
             cbTransTypeForKnt.setSelected(false);
             cmbTransactionTypeKnt.setSelectedNullItem();
             cmbTransactionTypeKnt.setEnabled(cbTransTypeForKnt.isSelected() && hasRights());
             cmbTransactionTypeKnt.setNotNull(cbTransTypeForKnt.isSelected() && hasRights());

             if (ws != null && ws.getUnattendedScanTransactTypeKnt() != null) {
                 cbTransTypeForKnt.setSelected(true);
                 // Enables the combo once a stored type ticks the box, unlike the production
                 // branch above, whose combo stays disabled after line 60.
                 cmbTransactionTypeKnt.setEnabled(cbTransTypeForKnt.isSelected() && hasRights());
                 cmbTransactionTypeKnt.setSelectedItem(ws.getUnattendedScanTransactTypeKnt());
             }
         }
    }
    
    /**
     * ws must not be null; new workstations get the plant timezone and delivery-note mode 1.
     */
    protected void putDefaultValues(Workstation ws) {
        if(hasContainer){
            ws.setAllowScanContainers(true);
        }
        cmbTimezone.setSelectedItem(plantTimezone);
        ws.setDelNotePrintAndProcessing(1);
    }
    
    private void signalLightsSetClicked(){
        // Unticking clears the chosen set so no hidden value is saved.
        cmbSignalLightsSet.setEnabled(cbSignalLightsSet.isSelected() && hasRights());
        if(!cbSignalLightsSet.isSelected())
            cmbSignalLightsSet.setSelectedItem(null);
    }
    
    private void actionWebCamSelected(){
        boolean enabled = cbWebCam.isSelected();
        cmbImageSize.setNotNull(enabled);
        txtDriverName.setNotNull(enabled);
        txtDeviceName.setNotNull(enabled);

        if(!enabled){
            cmbImageSize.clearField();
            txtDriverName.clearField();
            txtDeviceName.clearField();
        }

        cmbImageSize.setEnabled(enabled && hasRights());
        txtDriverName.setEnabled(enabled && hasRights());
        txtDeviceName.setEnabled(enabled && hasRights());

        // Ticking the box always overwrites any typed driver and device with these defaults.
        if(enabled){
            // default capture settings depend on the operating system
            cmbImageSize.setSelectedOption(2);
            if(isLinuxOS){
                txtDriverName.setText("video4linux2");
                txtDeviceName.setText("/dev/video0");
            }else{
                txtDriverName.setText("vfwcap");
                txtDeviceName.setText("0");
            }
        }
    }
}
