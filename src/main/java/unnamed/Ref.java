/*
 * Holds one mutable value of any type; toString prints it, or "null" when it is unset.
 */
package unnamed;

import java.io.Serializable;

public final class Ref<T> implements Serializable {
	
	public T value;

	public Ref() {

	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
