package obvatia.dto.customer;

import java.io.Serializable;

public class DTOPlpcEmblemTemplateInfo implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOPlpcEmblemTemplateInfo() {
	}

	/** the emblem template allowed on the product list line */
	private long emblemTemplateID;

	public long getEmblemTemplateID() {
		return emblemTemplateID;
	}

	public void setEmblemTemplateID(long emblemTemplateID) {
		this.emblemTemplateID = emblemTemplateID;
	}
}
