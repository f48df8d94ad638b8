package obvatia.swing;

/**
 * A field that opens a dialog to search its value; the form closes that dialog when it closes.
 */
public interface ISearchField {

	void closeDialog();

	/**
	 * @param jpoPool true when the form is kept for reuse
	 */
	void actionDestroy(boolean jpoPool);

	/** releases the field when its form is not kept */
	void actionDestroy();
}
