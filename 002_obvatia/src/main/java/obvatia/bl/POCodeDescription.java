package obvatia.bl;

/**
 * A plain object with an ID, a code and a description (for example an option of a combo box).
 */
public class POCodeDescription extends PersistentObject implements IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public POCodeDescription() {
	}

	public POCodeDescription(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
