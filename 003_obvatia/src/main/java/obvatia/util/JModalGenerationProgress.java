package obvatia.util;

/**
 * A JGenerationProgress that the caller makes modal with setModal(true).
 */
public class JModalGenerationProgress extends JGenerationProgress {

	private static final long serialVersionUID = 1L;

	public JModalGenerationProgress(String title, boolean closeWhenFinished, boolean showBars, boolean userCanCancel) {
		super(title, closeWhenFinished, showBars, userCanCancel);
	}
}
