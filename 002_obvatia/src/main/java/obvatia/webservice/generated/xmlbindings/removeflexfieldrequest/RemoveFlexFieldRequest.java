/*
 * Names a dialog and lists flex field groups to remove from it; each group has a code and may list
 * single flex fields, each named by its own code. Both lists are created lazily by their getters
 * and filled by adding to the returned list.
 */
package obvatia.webservice.generated.xmlbindings.removeflexfieldrequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to remove flex field groups (templates) or single flex fields of a dialog.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemoveFlexFieldRequest", propOrder = {"dialog", "flexFieldGroup"})
@XmlRootElement(name = "RemoveFlexFieldRequest")
public class RemoveFlexFieldRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String dialog;
	protected List<RemoveFlexFieldRequest.FlexFieldGroup> flexFieldGroup;

	public String getDialog() {
		return dialog;
	}

	public void setDialog(String value) {
		this.dialog = value;
	}

	public List<RemoveFlexFieldRequest.FlexFieldGroup> getFlexFieldGroup() {
		if (flexFieldGroup == null) {
			flexFieldGroup = new ArrayList<RemoveFlexFieldRequest.FlexFieldGroup>();
		}
		return this.flexFieldGroup;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"code", "flexField"})
	public static class FlexFieldGroup implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String code;
		protected List<RemoveFlexFieldRequest.FlexFieldGroup.FlexField> flexField;

		public String getCode() {
			return code;
		}

		public void setCode(String value) {
			this.code = value;
		}

		// Lazy like getFlexFieldGroup, so calling it creates an empty list and the group still
		// counts as having no fields.
		public List<RemoveFlexFieldRequest.FlexFieldGroup.FlexField> getFlexField() {
			if (flexField == null) {
				flexField = new ArrayList<RemoveFlexFieldRequest.FlexFieldGroup.FlexField>();
			}
			return this.flexField;
		}

		// Unlike the plain null checks elsewhere, this also needs at least one entry: after
		// getFlexField() alone it returns false, after one add it returns true.
		public boolean isSetFlexField() {
			return (flexField != null) && !flexField.isEmpty();
		}

		// Holds only a code, one instance per flex field to remove inside its group.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"code"})
		public static class FlexField implements Serializable {

			private static final long serialVersionUID = 1L;

			protected String code;

			public String getCode() {
				return code;
			}

			public void setCode(String value) {
				this.code = value;
			}

		}

	}

}
