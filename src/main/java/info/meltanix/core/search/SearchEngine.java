package info.meltanix.core.search;

public class SearchEngine {

	/**
	 * Matches value against text in the way the modifier names, ignoring case unless caseSensitive.
	 */
	public static boolean search(String text, String value, SearchModifier modifier, boolean caseSensitive) {
		// Both sides are lowered with the default locale, so under a Turkish locale "I" becomes
		// dotless "ı".
		if (!caseSensitive) {
			text = text.toLowerCase();
			value = value.toLowerCase();
		}
		// A null modifier throws here.
		switch (modifier) {
		case EQUALS:
			return text.equals(value);
		case STARTS_WITH:
			return text.startsWith(value);
		case ENDS_WITH:
			return text.endsWith(value);
		// CONTAINS lands here, and an empty value matches every text.
		default:
			return text.contains(value);
		}
	}
}
