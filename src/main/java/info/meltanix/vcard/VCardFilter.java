/*
 * Tests whether a vCard has a property value matching a search string, using SearchEngine with a
 * modifier and case flag. The property field only selects which kind of property to check by its
 * type; its own contents are never read. A null property checks formatted names, titles,
 * telephones, emails and addresses in that order, stopping at the first match.
 */
package info.meltanix.vcard;

import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.VCardProperty;

import info.meltanix.core.search.SearchEngine;
import info.meltanix.core.search.SearchModifier;

import java.util.List;

public class VCardFilter {
	
	public final VCardProperty property;
	public final SearchModifier modifier;
	public final boolean caseSensitive;
	public final String value;
	
	
	public VCardFilter(VCardProperty property, String value, SearchModifier modifier, boolean caseSensitive){
		this.property=property;
		this.modifier=modifier;
		this.caseSensitive=caseSensitive;
		this.value=value;
	}
	
	/**
	 * Returns true at the first matching value and false when nothing matches, including when the
	 * selected lists are empty or the property is of an unlisted type.
	 */
	public boolean satisfies(VCard card){
		if(property==null || property instanceof FormattedName){
			List<FormattedName> l = card.getFormattedNames();
			for(int i=0; i<l.size(); i++) if(l.get(i)!=null && l.get(i).getValue()!=null && SearchEngine.search(l.get(i).getValue(), value, modifier, caseSensitive)) return true;
		}
		
		if(property==null || property instanceof Title){
			List<Title> l = card.getTitles();
			for(int i=0; i<l.size(); i++) if(l.get(i)!=null && l.get(i).getValue()!=null && SearchEngine.search(l.get(i).getValue(), value, modifier, caseSensitive)) return true;
		}
		
		if(property==null || property instanceof Telephone){
			List<Telephone> l = card.getTelephoneNumbers();
			// Only the telephone's text form is searched; entries with null text are skipped.
			for(int i=0; i<l.size(); i++) if(l.get(i)!=null && l.get(i).getText()!=null && SearchEngine.search(l.get(i).getText(), value, modifier, caseSensitive)) return true;
		}
		
		if(property==null || property instanceof Email){
			List<Email> l = card.getEmails();
			for(int i=0; i<l.size(); i++) if(l.get(i)!=null && l.get(i).getValue()!=null && SearchEngine.search(l.get(i).getValue(), value, modifier, caseSensitive)) return true;
		}
		
		if(property==null || property instanceof Address){
			List<Address> l = card.getAddresses();
			// An address matches on its label or its street line; other address fields are not
			// searched.
			for(int i=0; i<l.size(); i++) if(l.get(i)!=null && ((l.get(i).getLabel()!=null && SearchEngine.search(l.get(i).getLabel(), value, modifier, caseSensitive)) || (l.get(i).getStreetAddress()!=null && SearchEngine.search(l.get(i).getStreetAddress(), value, modifier, caseSensitive)))) return true;
		}
		
		
		return false;
	}
	
	


}
