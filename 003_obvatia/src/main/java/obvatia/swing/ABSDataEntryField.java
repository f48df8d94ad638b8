package obvatia.swing;

import java.awt.Color;

/**
 * A field that the user fills in a data entry form. A mandatory ("not null") field shows the
 * placeholder text while it is empty; the presentation object refuses to save while a mandatory
 * field is not filled.
 */
public interface ABSDataEntryField extends ABSDataField {

	void setFieldName(String fieldName);

	String getFieldName();

	void setNotNullColor(Color notNullColor);

	Color getNotNullColor();

	void setNotNullText(String notNullText);

	String getNotNullText();

	void setNotNull(boolean notNull);

	boolean isNotNull();

	/** @return true when the field holds a value (the placeholder does not count) */
	boolean isFilled();

	void clearField();

	void actionDestroy();
}
