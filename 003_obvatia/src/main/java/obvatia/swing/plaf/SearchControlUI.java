package obvatia.swing.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Look and feel delegate of the ObvaTia search field.
 */
public abstract class SearchControlUI extends ComponentUI {
}
