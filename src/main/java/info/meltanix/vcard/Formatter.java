/*
 * Declares an empty class in the vcard package with no members.
 */
package info.meltanix.vcard;

public class Formatter {

}
