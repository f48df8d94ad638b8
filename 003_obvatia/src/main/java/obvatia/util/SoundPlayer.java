package obvatia.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Logger;

import obvatia.bl.garment.Sound;

/**
 * Plays a sound of the database (raw audio samples with their format). Without a sound, or
 * where no audio line is available, the computer beeps; without a display nothing is played.
 */
public final class SoundPlayer {

	private static final Logger logger = Logger.getLogger(SoundPlayer.class);

	private SoundPlayer() {
	}

	public static void playSound(Sound sound) {
		playSound(sound, false);
	}

	/** @param wait return only when the sound has been played */
	public static void playSound(Sound sound, boolean wait) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		if (sound == null || sound.getSound() == null || sound.getSound().length == 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		Thread t = new Thread(() -> play(sound), "SoundPlayer");
		t.setDaemon(true);
		t.start();
		if (wait) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void play(Sound sound) {
		AudioFormat format = new AudioFormat(encoding(sound.getEncoding()), sound.getSampleRate(), sound.getSampleSizeInBits(),
				sound.getChannels(), sound.getFrameSize(), sound.getFrameRate(), sound.isBigEndian());
		try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
			line.open(format);
			line.start();
			byte[] data = sound.getSound();
			line.write(data, 0, data.length - data.length % Math.max(1, format.getFrameSize()));
			line.drain();
		} catch (Exception e) {
			logger.warn("Cannot play sound: " + e.getMessage());
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/** The stored encoding code: 1 A-law, 2 u-law, 3 signed PCM, 4 unsigned PCM. */
	private static AudioFormat.Encoding encoding(int code) {
		switch (code) {
		case 1:
			return AudioFormat.Encoding.ALAW;
		case 2:
			return AudioFormat.Encoding.ULAW;
		case 4:
			return AudioFormat.Encoding.PCM_UNSIGNED;
		default:
			return AudioFormat.Encoding.PCM_SIGNED;
		}
	}
}
