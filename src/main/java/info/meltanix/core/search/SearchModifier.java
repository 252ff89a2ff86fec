package info.meltanix.core.search;

/**
 * The ways a value is matched against a text.
 */
public enum SearchModifier {
	/**
	 * Any value without its own case in SearchEngine.search is matched by containment.
	 */
	EQUALS, CONTAINS, STARTS_WITH, ENDS_WITH
}
