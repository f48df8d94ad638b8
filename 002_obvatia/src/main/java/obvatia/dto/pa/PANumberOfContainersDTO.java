/*
 * Holds a single int count of containers, which is 0 until set.
 */
package obvatia.dto.pa;

import java.io.Serializable;

public class PANumberOfContainersDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numberOfContainers;

	public PANumberOfContainersDTO() {
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}
}
