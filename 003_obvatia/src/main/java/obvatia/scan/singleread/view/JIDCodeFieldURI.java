package obvatia.scan.singleread.view;

import obvatia.comm.MultiReadScanEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.EpcSgtin96Encoder;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Converts between URI and HEX code for code entered through JIDCodeFieldNew:
 * the field shows the URI format while the scan event carries the HEX code.
 */
public class JIDCodeFieldURI extends JIDCodeFieldNew{

    private final ABSResourceBundle res = ABSResourceBundle.getBundle("IDCodeField_Res");
    /**
     * Read once when the field is created, so a later change to the URIFILTERVALUE setting affects
     * only fields created afterwards.
     */
    private int filter_value = ProxyAppServer.getInstance().getIntegerSettingValue("URIFILTERVALUE"); //read from the URIFILTERVALUE setting
    private EpcSgtin96Encoder epcEncoder = new EpcSgtin96Encoder();
    /**
     * Set by getText() and actionPerformed(); it holds the last code in HEX form, or the raw text
     * when conversion back from URI failed.
     */
    private String idCodeInHex;
    private boolean usePopUpForUriErrors = false;

    /**
     * Returns the field text in URI format.
     */
    @Override
    public String getText() {
        //check if is already in uri format, if it is, we should not do anything
        if (super.getText().contains("."))
            return super.getText();

        //store the scanned code for possible use
        idCodeInHex = super.getText();

        //convert what we got and return
        return epcEncoder.getURIfromHex(super.getText());
    }

    /**
     * A dot marks URI input, which is validated and converted back to HEX. Anything else is
     * treated as HEX and redisplayed as URI. Either way the event carries idCodeInHex.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        //variable to call task
        String IDCode = super.getText();

        //conversion back to hex is needed only when code is in Uri format
        String scanFailMessage = "";
        // Only URI text needs validation; HEX input goes straight to the event.
        if (IDCode.contains(".")) {
            try {

                //validate the uri format
                scanFailMessage = isURIcorrect(super.getText());
                // isURIcorrect returns an empty string on success, so any non-empty text means the
                // URI was rejected.
                if (scanFailMessage.length() == 0) {
                    //we need to pass input in HEX forward - not in barcode format so need to reconvert it back to hex                    
                    idCodeInHex = epcEncoder.getHEXfromURI(super.getText(), filter_value);
                } else
                    setText(""); //clear urn code which is not in correct format and it was given manually
            } catch (Exception ex) {
                // A failed conversion still sends an event, marked invalid with this message, so
                // the listener learns of the failure.
                scanFailMessage = res.getString("warningCannotConvert");
                if (usePopUpForUriErrors) {
                    JOptionPane.showMessageDialog(this, res.getString("warningCannotConvert"),
                            res.getString("txtWarning"), JOptionPane.ERROR_MESSAGE);
                }
                // Logged without a dialog; the pop-up above is the only user-facing notice, and
                // only when enabled.
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                //pass the non converted code on
                idCodeInHex = IDCode;
            }

        } else                        //if hex code was scanned, convert to barcode format so that user sees what he scanned
        {
            // getText() is this class's override, so it also stores the scanned HEX in idCodeInHex
            // before converting it.
            setText(epcEncoder.getURIfromHex(getText()));
        }

        // After a rejected URI, idCodeInHex still holds the previous code, so the event carries
        // that code (or the typed text when there is none yet) marked invalid.
        createEvent(idCodeInHex != null ? idCodeInHex : IDCode, scanFailMessage);

    }

    /**
     * An empty code sends no event at all; a non-empty message marks the event invalid.
     */
    private void createEvent(String IDCode, String scanFailMessage) {
        if (!IDCode.isEmpty()) {
            MultiReadScanEvent event = new MultiReadScanEvent(IDCode);
            if (scanFailMessage.length() > 0) {
                event.setMessage(scanFailMessage);
                event.setValid(false);
            }
            callTaskOnEDT(event, false);
        }
    }

    /**
     * funkcija ce provjeravati da li je uneseni barkod ispravan po "urn" formatu
     *
     * @return empty string if correct, otherwise the warning message
     */
    private String isURIcorrect(String iDCodeInUri) {
        //code without dots must not be longer than 27 characters
        if (!iDCodeInUri.contains(".") && iDCodeInUri.length() > 27)
            return res.getString("warningInvalid");


        //divide urn code in three parts and test for number of dots
        String uriSplitted[] = iDCodeInUri.split("\\.");

        if (uriSplitted.length != 3) {
            if (usePopUpForUriErrors)
                JOptionPane.showMessageDialog(this, res.getString("warningInvalid") + " " + res.getString("warningInvalid2Dots"), res.getString("txtWarning"), JOptionPane.ERROR_MESSAGE);
            return res.getString("warningInvalid") + " " + res.getString("warningInvalid2Dots");
        }
        //test for 7 digits in first and second entry
        if (uriSplitted[0].length() > 7) {
            if (usePopUpForUriErrors)
                JOptionPane.showMessageDialog(this, res.getString("warningInvalid") + " " + res.getString("warningInvalid7Digits1Dot"), res.getString("txtWarning"), JOptionPane.ERROR_MESSAGE);
            return res.getString("warningInvalid") + " " + res.getString("warningInvalid7Digits1Dot");
        }

        if (uriSplitted[1].length() > 7) {
            if (usePopUpForUriErrors)
                JOptionPane.showMessageDialog(this, res.getString("warningInvalid") + " " + res.getString("warningInvalid7DigitsBetween"), res.getString("txtWarning"), JOptionPane.ERROR_MESSAGE);
            return res.getString("warningInvalid") + " " + res.getString("warningInvalid7DigitsBetween");
        }

        //test for 12 digits last entry
        if (uriSplitted[2].length() > 12) {
            if (usePopUpForUriErrors)
                JOptionPane.showMessageDialog(this, res.getString("warningInvalid") + " " + res.getString("warningInvalid12DigitsLast"), res.getString("txtWarning"), JOptionPane.ERROR_MESSAGE);
            return res.getString("warningInvalid") + " " + res.getString("warningInvalid12DigitsLast");
        }
        //test for alphanumeric characters
        if (uriSplitted[0].matches("[0-9]+") && uriSplitted[1].matches("[0-9]+") && uriSplitted[2].matches("[0-9]+"))
            return "";
        if (usePopUpForUriErrors)
            JOptionPane.showMessageDialog(this, res.getString("warningInvalid") + " " + res.getString("warningInvalidOnlyAlphaNumberic"), res.getString("txtWarning"), JOptionPane.ERROR_MESSAGE);
        return res.getString("warningInvalid") + " " + res.getString("warningInvalidOnlyAlphaNumberic");
    }

    /**
     * Shows the HEX code as tool tip.
     */
    public void setToolTipForUriCode() {

        // Shows whatever idCodeInHex held last; it is null until text has been read or an action
        // has run.
        setToolTipText(idCodeInHex);
    }

    /**
     * Shows a barcode scanned from a device in URI format.
     *
     * @param newEvent
     */
    @Override
    protected void updateTextFieldWithNewBarcode(MultiReadScanEvent newEvent, Boolean scanFromDevice) {
        // Manual entries are left as typed; only device scans replace the text with their URI
        // form.
        if (scanFromDevice) {
            setText(epcEncoder.getURIfromHex(newEvent.getBarcode()));
        }
    }

    public boolean isUsePopUpForUriErrors() {
        return usePopUpForUriErrors;
    }

    public void setUsePopUpForUriErrors(boolean usePopUpForUriErrors) {
        this.usePopUpForUriErrors = usePopUpForUriErrors;
    }

    /**
     * Sets the string displayed on JIDCodeFieldNew and clears the tool tip when the text is empty.
     *
     * @param t text
     */
    @Override
    public void setText(String t) {
        super.setText(t);
        // Clearing the text also clears the tool tip, so an old HEX code is not shown for an empty
        // field.
        if (t == null || t.length() < 1) {
            setToolTipText(null);
        }
    }
}
