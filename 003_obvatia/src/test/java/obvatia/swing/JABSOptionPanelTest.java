package obvatia.swing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The message dialogs of the scanning screens (JABSOptionPanel): a message shown after a modal one (the stack check's
 * "stack not valid") was closed with OK is shown in a dialog of its own.
 */
class JABSOptionPanelTest {

	@Test
	void aMessageAfterAClosedModalOneIsShown() throws Exception {
		FutureTask<JABSOptionPanel> modal = new FutureTask<JABSOptionPanel>(
				() -> JABSOptionPanel.showMessageDialogModal(null, null, "Stack not valid", "Error", JOptionPane.ERROR_MESSAGE));
		SwingUtilities.invokeLater(modal);
		for (int i = 0; i < 100 && (JABSOptionPanel.getBtnOk() == null || !JABSOptionPanel.getBtnOk().isShowing()); i++)
			Thread.sleep(100);
		SwingUtilities.invokeLater(JABSOptionPanel.getBtnOk()::doClick);
		modal.get(10, TimeUnit.SECONDS);
		FutureTask<JABSOptionPanel> next = new FutureTask<JABSOptionPanel>(
				() -> JABSOptionPanel.showMessageDialog(null, null, "Item scanned twice", "Warning", JOptionPane.WARNING_MESSAGE));
		SwingUtilities.invokeLater(next);
		JABSOptionPanel shown = next.get(10, TimeUnit.SECONDS);
		assertTrue(shown.isShowing());
		SwingUtilities.invokeAndWait(shown::actionClose);
	}
}
