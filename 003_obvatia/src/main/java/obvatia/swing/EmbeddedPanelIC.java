package obvatia.swing;

/**
 * A panel that stands in a dialog of its own and must release its resources when the dialog
 * closes.
 */
public interface EmbeddedPanelIC {

	boolean actionDestroy();
}
