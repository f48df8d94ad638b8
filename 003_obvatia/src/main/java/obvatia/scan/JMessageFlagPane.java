package obvatia.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.Sound;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.SoundPlayer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Window shown beside a scan form with the flags of the scanned item whose options say they
 * are to be shown. Unlike JConfirmFlagPane it asks nothing: it is not modal and never takes the
 * focus, so that scanning goes on while it is open. The form hides it at the next scan.
 */
public class JMessageFlagPane extends JDialog {

	private ArrayList showFlagsOptions;

	private ArrayList flagSounds;

	private JPanel flagsPanel;

	public JMessageFlagPane(Frame f, ArrayList showFlagsOptions, ArrayList flagSounds) {
		super(f);
		this.showFlagsOptions = showFlagsOptions;
		this.flagSounds = flagSounds;
		setModal(false);
		setFocusableWindowState(false);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		flagsPanel = new JPanel(new GridLayout(0, 1, 0, 2));
		getContentPane().add(flagsPanel);
		setSize(new Dimension(850, 120));
	}

	/**
	 * Shows the flags whose options have the show option, one FlagView each, and plays the sound of
	 * the first one (the default flag sound when it has none). With no such flag the pane is
	 * hidden.
	 * 
	 * @param flags
	 *            the Flag objects of the scanned item
	 */
	public void showFlags(ArrayList flags) {
		flagsPanel.removeAll();
		Flag firstFlag = null;
		if (flags != null) {
			for (Iterator it = flags.iterator(); it.hasNext();) {
				Flag flag = (Flag) it.next();
				int foIndex = showFlagsOptions.indexOf(flag);
				if (foIndex == -1 || !((FlagOptions) showFlagsOptions.get(foIndex)).isShow()) {
					continue;
				}
				FlagView flagView = new FlagView();
				flagView.setFlag(flag);
				flagsPanel.add(flagView);
				if (firstFlag == null) {
					firstFlag = flag;
				}
			}
		}
		if (firstFlag == null) {
			setVisible(false);
			return;
		}
		setSize(getWidth(), 120 * flagsPanel.getComponentCount());
		flagsPanel.revalidate();
		int index = flagSounds.indexOf(firstFlag.getSound());
		if (index != -1) {
			SoundPlayer.playSound((Sound) flagSounds.get(index));
		} else {
			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getFlagScanningSound());
		}
		setVisible(true);
	}
}
