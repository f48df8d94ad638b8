/*
 * Holds shared look-and-feel constants for the scan screens and helpers that inspect lists of
 * unique ID configurations. The fonts take their font name from ABSSettings once, when the class
 * is first loaded, so a later change of that name does not reach them. getUniqueIdConfigurations
 * fetches the configurations for the current business unit from the application server, and the
 * other three helpers take such a list. Each of those helpers accepts null, so the null returned
 * after a failed fetch can be passed straight on.
 */
package obvatia.scan;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

public class ABSScanSettings {
    /**
     * Issue levels 0, 1 and 2 map to green, red and yellow; COLOR_OK and COLOR_ERROR below reuse
     * the same green and red.
     */
    public final static Color COLOR_ISSUE_0 = ABSStyleProperties.NEW_GREEN_COLOR;
    public final static Color COLOR_ISSUE_1 = ABSStyleProperties.NEW_RED_COLOR;
    public final static Color COLOR_ISSUE_2 = ABSStyleProperties.NEW_YELLOW_COLOR;

    public final static Font IDCODE_FONT = new Font(ABSSettings.getABSFontName(), Font.PLAIN, 18);

    public final static Font BUTTON_FONT = new Font(ABSSettings.getABSFontName(), Font.BOLD, 13);

    public final static Font OPTIONPANE_FONT = new Font(ABSSettings.getABSFontName(), Font.BOLD, 16);

    public final static Font COM_LABEL_FONT = new Font(ABSSettings.getABSFontName(), Font.BOLD, 12);

    public final static Font MESSAGE_FONT = new Font(ABSSettings.getABSFontName(), Font.BOLD, 20);

    public final static Font MESSAGE_FONT_LARGE = new Font(ABSSettings.getABSFontName(), Font.BOLD, 24);

    public final static Font MESSAGE_FONT_XLARGE = new Font(ABSSettings.getABSFontName(), Font.BOLD, 48);

    /**
     * Fixed pixel sizes given as width then height; all five share a height of 35.
     */
    public final static Dimension IDCODE_DIMENSION = new Dimension(380, 35);

    public final static Dimension IDCODE_DIMENSION_1 = new Dimension(275, 35);

    public final static Dimension TODO_DIMENSION = new Dimension(65, 35);

    public final static Dimension TODO_DIMENSION_1 = new Dimension(35, 35);

    public final static Dimension FLAG_REMARK_DIMENSION = new Dimension(500, 35);

    public final static Color COLOR_OK = ABSStyleProperties.NEW_GREEN_COLOR;

    public final static Color COLOR_ERROR = ABSStyleProperties.NEW_RED_COLOR;

    public final static Color COLOR_FOREGROUND = Color.white;

    public static final long waitTimeMillis = 800;

    /**
     * Returns the first configuration, in list order, whose isGenerateIDCodes is true. A null or
     * empty list, or one where no entry generates ID codes, gives null. Each element is cast to
     * UniqueIdConfiguration, so an element of another type throws ClassCastException when it is
     * reached.
     */
    @SuppressWarnings({"rawtypes", "null", "unchecked"})
    public static UniqueIdConfiguration getGenerationConfiguration(ArrayList configurations) {
        if (configurations != null && configurations.size() != 0) {
            for (Iterator it = configurations.iterator(); it.hasNext(); ) {
                UniqueIdConfiguration config = (UniqueIdConfiguration) it.next();
                if (config.isGenerateIDCodes()) {
                    return config;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * The opposite test to getGenerationConfiguration: true as soon as one configuration does not
     * generate ID codes. For example [generates, generates] gives false and [generates, does not
     * generate] gives true; a null or empty list gives false.
     */
    @SuppressWarnings({"unchecked", "null", "rawtypes"})
    public static boolean existsScanConfiguration(ArrayList configurations) {
        if (configurations != null && configurations.size() != 0) {
            for (Iterator it = configurations.iterator(); it.hasNext(); ) {
                UniqueIdConfiguration config = (UniqueIdConfiguration) it.next();
                if (!config.isGenerateIDCodes()) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * True as soon as any configuration is not a primary ID; a list holding only primary IDs, a
     * null list or an empty one gives false.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean isSecondaryConfigurationDefined(ArrayList configurations) {
        if (configurations != null && configurations.size() != 0) {
            for (Iterator it = configurations.iterator(); it.hasNext(); ) {
                UniqueIdConfiguration config = (UniqueIdConfiguration) it.next();
                if (!config.isPrimaryID()) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Restricts the query to packageType 1 and to the ID of the business unit currently set in
     * ABSSettings. Any exception from the fetch is shown to the user in a dialog and the method
     * then returns null instead of a list, so callers must cope with null.
     */
    public static ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        try {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "Failed to retrieve unique ID configurations!");
        }
        return null;
    }
}
