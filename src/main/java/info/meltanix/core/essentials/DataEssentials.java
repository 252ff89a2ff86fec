package info.meltanix.core.essentials;

import java.util.ArrayList;
import java.util.List;

public class DataEssentials {

	/**
	 * A new list holding the elements of list that are not null, in their order.
	 */
	public static <T> List<T> removeNullElements(List<T> list) {
		// The input list is not changed. An empty or all-null list gives an empty list, and a null
		// list throws.
		List<T> result = new ArrayList<T>();
		for (T t : list) {
			if (t != null)
				result.add(t);
		}
		return result;
	}
}
