package obvatia.swing;

/**
 * Read-only field for long texts: it shows at most a number of characters, ending in "..." when
 * the text is longer (the whole text can be put in the tool tip).
 */
public class JABSRedisplayLargeField extends JABSRedisplayField {

	private int noOfVisibleChars = 0;
	private String absToolTipText;

	/** @param noOfVisibleChars the most characters shown, 0 for all */
	public void setNoOfVisibleChars(int noOfVisibleChars) {
		this.noOfVisibleChars = noOfVisibleChars;
	}

	/** shows the text, cut to the visible characters */
	public void setTruncatedText(String text) {
		if (text != null && noOfVisibleChars > 3 && text.length() > noOfVisibleChars) {
			text = text.substring(0, noOfVisibleChars - 3) + "...";
		}
		setText(text);
	}

	public void setABSToolTipText(String toolTip) {
		absToolTipText = toolTip;
	}

	public String getABSToolTipText() {
		return absToolTipText;
	}
}
