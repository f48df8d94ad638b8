package obvatia.forms;

import obvatia.swing.JABSFaddingLabel;

/**
 * The title bar label of the client (JABSFaddingLabel) in the dialogs of the server window.
 */
@SuppressWarnings("serial")
public class JABSFaddingLabelServer extends JABSFaddingLabel {
}
