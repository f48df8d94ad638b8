package obvatia.forms.customer;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * Shared colours and marker values for price grids.
 */
public interface IGenericPriceColors {
    /**
     * Colors for GENERAL price list
     */

    public static final Color BK_GENERAL = new Color(0, 128, 0);
    public static final Color FG_GENERAL = Color.white;
    public static final Color BK_PRC_NOT_DEFINED = new Color(250, 0, 0);
    public static final Color BK_DISC_NOT_DEFINED = Color.white;
    /**
     * Colors for SPECIFIC price list
     */
    public static final Color BK_SPECIFIC = new Color(0, 0, 128);
    public static final Color FG_SPECIFIC = Color.white;

    /**
     * Show not applicapble price
     */
    public static final Integer NOT_APPLICABLE_PPRICE = 0;
    public static final Color BK_NOT_APPLICABLE = ColorUIResource.LIGHT_GRAY;
    /**
     * Show multiple prices for General price list
     */
    public static final Integer MULTIPLE_PRICE = -1;
    public static final Color BK_MULTIPLE = Color.orange;
}
