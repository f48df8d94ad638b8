/*
 * Holds one Sound, shows its file name, and enables Play only when the field is enabled and the
 * sound has samples. Choose reads a WAV file through javax.sound into a new Sound, which stores
 * the samples and each format value. Encoding is stored as an index into ENCODINGS. Play rebuilds
 * an AudioFormat from those values and plays the bytes on a Clip. The parent form is marked
 * changed only when the chosen file name differs from the one given to setOldValueFileName.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Sound;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Shows the WAV file of a sound, lets the user choose another WAV file and plays the sound. A
 * chosen file other than the one loaded marks the form as changed. The encoding is stored as 0 PCM
 * signed, 1 PCM unsigned, 2 u-law, 3 a-law.
 */
public class ABSPlaySoundField extends JPanel {

	/**
	 * The position in this array is the encoding that is stored, so reordering it would change how
	 * stored sounds are played.
	 */
	private static final AudioFormat.Encoding[] ENCODINGS = { AudioFormat.Encoding.PCM_SIGNED,
			AudioFormat.Encoding.PCM_UNSIGNED, AudioFormat.Encoding.ULAW, AudioFormat.Encoding.ALAW };

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ABSPlaySoundField_Res");
	private final JABSRedisplayField txtFileName = new JABSRedisplayField();
	private final JABSButton btnChoose = new JABSButton();
	private final JABSButton btnPlay = new JABSButton();
	private JABSPresentationObjectGeneric parentFrame;
	private Sound sound;
	private String oldValueFileName;

	public ABSPlaySoundField() {
		super(new BorderLayout());
		btnChoose.setText(res.getString("btnChoose"));
		btnChoose.addActionListener(e -> actionChoose());
		btnPlay.setText(res.getString("btnPlay"));
		btnPlay.addActionListener(e -> actionPlay());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		buttons.add(btnChoose);
		buttons.add(btnPlay);
		add(txtFileName, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
		// Runs once at construction: sound is still null, so Play starts disabled.
		refreshButtons();
	}

	/** @param parentFrame the form that is marked changed when another file is chosen */
	public void setParentFrame(JABSPresentationObjectGeneric parentFrame) {
		this.parentFrame = parentFrame;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
		txtFileName.setText(sound == null ? "" : sound.getFileName());
		refreshButtons();
	}

	public Sound getSound() {
		return sound;
	}

	public void clearSound() {
		setSound(null);
	}

	/** @param oldValueFileName the file of the sound as loaded */
	public void setOldValueFileName(String oldValueFileName) {
		this.oldValueFileName = oldValueFileName;
	}

	/**
	 * Overridden so that the two buttons follow the panel's enabled state.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		refreshButtons();
	}

	private void refreshButtons() {
		btnChoose.setEnabled(isEnabled());
		btnPlay.setEnabled(isEnabled() && sound != null && sound.getSound() != null);
	}

	private void actionChoose() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(res.getString("wavFiles"), "wav"));
		// A cancelled dialog leaves the current sound unchanged.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			setSound(readSound(chooser.getSelectedFile()));
			// At this point sound is the newly read one; if the old file name is null, equals is
			// false, so the form is marked changed.
			if (parentFrame != null && !sound.getFileName().equals(oldValueFileName)) {
				parentFrame.setSomethingChanged(true);
			}
		} catch (Exception ex) {
			// A file that cannot be read keeps the previous sound, because setSound is only
			// reached after a successful read.
			ExceptionHandler.handle(ex, res.getString("msgNoSoundFile"), true);
		}
	}

	/** @return a new sound with the samples and the format of the WAV file */
	static Sound readSound(File file) throws IOException, UnsupportedAudioFileException {
		// try-with-resources closes the audio stream even when reading fails.
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			AudioFormat format = in.getFormat();
			Sound s = new Sound();
			s.setFileName(file.getName());
			s.setSound(in.readAllBytes());
			// getFrameLength returns AudioSystem.NOT_SPECIFIED (-1) when the length is unknown,
			// and that value is stored as it is.
			s.setFrameLength((int) in.getFrameLength());
			s.setBigEndian(format.isBigEndian());
			s.setChannels(format.getChannels());
			s.setFrameRate(format.getFrameRate());
			s.setFrameSize(format.getFrameSize());
			s.setSampleRate(format.getSampleRate());
			s.setSampleSizeInBits(format.getSampleSizeInBits());
			// indexOf gives -1 for an encoding not in ENCODINGS, such as a float PCM file.
			s.setEncoding(java.util.Arrays.asList(ENCODINGS).indexOf(format.getEncoding()));
			return s;
		}
	}

	private void actionPlay() {
		try {
			// Math.max maps a stored -1 to index 0, so such a sound is played as signed PCM.
			AudioFormat format = new AudioFormat(ENCODINGS[Math.max(0, sound.getEncoding())], sound.getSampleRate(),
					sound.getSampleSizeInBits(), sound.getChannels(), sound.getFrameSize(), sound.getFrameRate(),
					sound.isBigEndian());
			Clip clip = AudioSystem.getClip();
			clip.open(format, sound.getSound(), 0, sound.getSound().length);
			// start returns at once and playback runs on its own; closing the clip on STOP
			// releases its line after each play.
			clip.addLineListener(ev -> {
				if (ev.getType() == javax.sound.sampled.LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.start();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("msgCannotPlay"), true);
		}
	}
}
