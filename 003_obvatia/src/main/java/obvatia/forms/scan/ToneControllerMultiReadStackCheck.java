package obvatia.forms.scan;

import obvatia.util.ABSSoundsProvider;
import obvatia.util.SoundPlayer;

/**
 * The tones of the stack check when no reader output drives a buzzer: switching a tone on plays
 * the good or the error scanning sound of the computer once; switching it off plays nothing.
 */
public class ToneControllerMultiReadStackCheck {

	private static final ToneControllerMultiReadStackCheck INSTANCE = new ToneControllerMultiReadStackCheck();

	private ToneControllerMultiReadStackCheck() {
	}

	public static ToneControllerMultiReadStackCheck getInstance() {
		return INSTANCE;
	}

	public void triggerOkSound(boolean enable) {
		if (enable)
			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
	}

	public void triggerErrorSound(boolean enable) {
		if (enable)
			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
	}
}
