package obvatia.forms.applicationaccess;

import obvatia.bl.customer.WEBUser;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box that will display the web users of the current plant
 */
public class WebUserComboBox extends JABSComboBox {

    private WebUserComboModel webUserTableModel;

    /**
     * Constructor is made private. We don't want anybody to instantiate this
     * object manually
     * @param webUserTM the table model connected with this combo box
     */
    private WebUserComboBox(WebUserComboModel webUserTM) {
        super(webUserTM);
        this.webUserTableModel = webUserTM;
    }

    /**
     * Creates combo box filled with the web users of the current plant
     * @return combo box with the web users
     */
    public static WebUserComboBox createComboBox() {

        // If the lookup throws, the error is handled here and the combo box is still built, with
        // null data instead of a list.
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Only web users whose plant code equals that of the current business unit's plant are
            // fetched.
            sc.addCondition("plantcode", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 9);
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc,WEBUser.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        WebUserComboModel webUserTM = new WebUserComboModel(data);
        return new WebUserComboBox(webUserTM);
    }
}
