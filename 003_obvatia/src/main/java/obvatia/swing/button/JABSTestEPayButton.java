package obvatia.swing.button;

import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JOptionPane;

/**
 * The Class JABSTestEPayButton.
 */
public abstract class JABSTestEPayButton extends JABSButton {

    /** The ABS res. */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    /**
     * Instantiates a new JAB s test ePay button.
     */
    public JABSTestEPayButton() {
        init();
    }

    /**
     * Instantiates a new JAB s test ePay button.
     * 
     * @param withinToolBar
     *            the within tool bar
     */
    public JABSTestEPayButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    /**
     * Inits the ePay Test button.
     */
    public void init() {
        setText(res.getString("btnTest_text"));
        setPreferredSize(new Dimension(110, 35));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/systemsetting1.gif"));
        addActionListener(e -> actionTest());
    }

    /**
     * Tests the given credit card credentials through the billing manager and shows the environment, version and
     * datacenter information or a failure message.
     */
    private void actionTest() {
        PlantCreditCardEBC ccDTO = createCreditCardCredentialsDTO();
        // A null or invalid DTO never reaches the server. The user is told that credentials are
        // missing.
        if (ccDTO != null && ccDTO.isValid()) {
            String receivedMessage = "";
            String[] splittedMessage = null;
            try {
                // set wait cursor
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // get the test response message
                receivedMessage = ProxyAppServer.getInstance().getBillingMgr().testCreditCardCredentials(ccDTO);
                if (receivedMessage == null) {
                    JOptionPane.showMessageDialog(this, res.getString("lblTestFailed"));
                } else {
                    // The reply must have at least three ';'-separated parts: environment, version
                    // and datacenter. A shorter reply throws, and the catch below reports it as a
                    // failed test.
                    splittedMessage = receivedMessage.split(";");
                    String messageToDesplay = "<html>" + res.getString("lblCredentialsOK") + "<br>"
                            + res.getString("lblEnvironment") + ":" + splittedMessage[0] + "<br>"
                            + res.getString("lblVersion") + ":" + splittedMessage[1] + "<br>"
                            + res.getString("lblDatacenter") + ":" + splittedMessage[2] + "</html>";
                    JOptionPane.showMessageDialog(this, messageToDesplay);
                }
            } catch (Exception e) {
                // Any error, including a malformed reply, is shown only as "test failed".
                JOptionPane.showMessageDialog(this, res.getString("lblTestFailed"));
            } finally {
                // set default cursor
                setCursor(Cursor.getDefaultCursor());
            }
        } else {
            JOptionPane.showMessageDialog(this, res.getString("msgNotAllCredentials"));
        }
    }

    /**
     * Creates the Credit Card credentials DTO.
     * 
     * @return the plant credit card ebc
     */
    abstract public PlantCreditCardEBC createCreditCardCredentialsDTO();

}
