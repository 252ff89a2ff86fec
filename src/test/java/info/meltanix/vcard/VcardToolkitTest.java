/*
 * Tests the vCard file and folder operations, card cleanup, duplicate merging and VCardFilter.
 * Input is built either as text files in a JUnit temp folder or in memory with the card helper.
 * Results are checked by parsing written files with Ezvcard or by reading the returned cards.
 */
package info.meltanix.vcard;

import static org.junit.jupiter.api.Assertions.*;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.search.SearchModifier;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VcardToolkitTest {

	/**
	 * Two version 3.0 cards with the CRLF line ends of vCard text. One name holds a non-ASCII
	 * letter, to check that names survive reading and writing.
	 */
	private static final String TWO_CARDS = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ahmet Yılmaz\r\nEMAIL:ahmet@example.com\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Mary Brown\r\nEMAIL:mary@example.com\r\nEND:VCARD\r\n";

	@TempDir
	Path dir;

	/**
	 * The helper always adds the email but adds a formatted name and a phone only when given, so
	 * tests can build cards without either.
	 */
	private static VCard card(String name, String email, String phone) {
		VCard card = new VCard();
		if (name != null)
			card.setFormattedName(name);
		card.addEmail(email);
		if (phone != null)
			card.addTelephoneNumber(phone);
		return card;
	}

	@Test
	void getVCardsReadsAFileOrTheVcfFilesOfAFolder() {
		File vcf = dir.resolve("contacts.vcf").toFile();
		IOEssentials.write(TWO_CARDS, vcf);
		File txt = dir.resolve("contacts.txt").toFile();
		IOEssentials.write(TWO_CARDS, txt);

		assertEquals(2, VcardToolkit.getVCards(vcf).size());
		assertEquals(2, VcardToolkit.getVCards(dir.toFile()).size());
		// The same text under a .txt name gives no cards, and the folder read counts only the .vcf
		// file, so files are chosen by extension.
		assertEquals(0, VcardToolkit.getVCards(txt).size());
	}

	@Test
	void oneToManySplitsAndManyToOneJoins() throws Exception {
		File src = dir.resolve("all.vcf").toFile();
		IOEssentials.write(TWO_CARDS, src);
		File split = dir.resolve("split").toFile();
		split.mkdir();

		VcardToolkit.oneToMany(src, split);
		File[] files = split.listFiles();
		assertEquals(2, files.length);
		// The test expects each split file to be named after its card's formatted name, then an
		// underscore, digits and .vcf.
		for (File f : files)
			assertTrue(f.getName().matches("(Ahmet Yılmaz|Mary Brown)_\\d+\\.vcf"), f.getName());

		// A file that is no card sits in the folder, and the joined result must still hold just
		// the two cards.
		IOEssentials.write("not a card", new File(split, "notes.txt"));
		File joined = dir.resolve("joined.vcf").toFile();
		VcardToolkit.manyToOne(split, joined);
		assertEquals(2, Ezvcard.parse(joined).all().size());
	}

	@Test
	void formatVCardCleansNamesAndEmails() {
		VCard card = card("aHMEEET yILMAZ 42", "ayşe@example.com", null);
		card.addEmail("www.example.com");
		card.addEmail("second@example.com");
		StructuredName sn = new StructuredName();
		sn.setGiven("a.ali");
		sn.setFamily("YILMAZZZ");
		card.setStructuredName(sn);

		String text = VcardToolkit.formatVCard(card);

		// The test expects the formatted name with a four-letter run, reversed case and a number
		// to come back with the run cut to two, the digits gone, the case fixed and the diacritic
		// removed.
		VCard result = Ezvcard.parse(text).first();
		assertEquals("Ahmeet Yilmaz", result.getFormattedName().getValue());
		assertEquals("A. Ali", result.getStructuredName().getGiven());
		// The given name gets capitals and a space after the period. In the family name, the run
		// of three letters drops to two and the case is fixed.
		assertEquals("Yilmazz", result.getStructuredName().getFamily());
		// The ş is dropped from the email rather than replaced. The web-address entry moves to the
		// URLs, so the second real email comes next.
		assertEquals("aye@example.com", result.getEmails().get(0).getValue());
		assertEquals("second@example.com", result.getEmails().get(1).getValue());
		assertEquals("www.example.com", result.getUrls().get(0).getValue());
		assertNotNull(result.getRevision());
	}

	@Test
	void formatVcardsRewritesEveryCardOfEachFileInAFolder() throws Exception {
		File vcf = dir.resolve("contacts.vcf").toFile();
		IOEssentials.write(TWO_CARDS.replace("Mary Brown", "mARY bROWN"), vcf);
		IOEssentials.write("not a card", dir.resolve("notes.txt").toFile());
		// formatVcards must get through a card with no formatted name and a file that is no card.
		IOEssentials.write("BEGIN:VCARD\r\nVERSION:3.0\r\nEMAIL:x@example.com\r\nEND:VCARD\r\n", dir.resolve("noname.vcf").toFile());

		VcardToolkit.formatVcards(dir.toFile());

		List<VCard> cards = Ezvcard.parse(vcf).all();
		assertEquals(2, cards.size());
		// The second card's reversed case is corrected and a revision is added, which shows the
		// file was rewritten in place with the card order kept.
		assertEquals("Mary Brown", cards.get(1).getFormattedName().getValue());
		assertNotNull(cards.get(1).getRevision());
	}

	@Test
	void fixDuplicatesFindsALaterDuplicateAndMatchesBirthdayDates() {
		List<VCard> cards = new ArrayList<VCard>();
		cards.add(card("Ahmet Yilmaz", "ahmet@example.com", null));
		cards.add(card("Ahmet Yildiz", "yildiz@other.org", null));
		cards.add(card("Ahmet Yilmaz", "ay1975@mail.net", null));
		cards.add(card("Peter Parker", "peter@daily.com", null));
		cards.add(card("Pete P.", "spidey@web.org", null));
		// These two cards differ in name and email but share a birthday, which the test expects to
		// mark them as duplicates.
		cards.get(3).setBirthday(new Birthday(new Date(316310400000L)));
		cards.get(4).setBirthday(new Birthday(new Date(316310400000L)));

		List<VCard> result = VcardToolkit.fixDuplicates(cards);

		// Five cards become three: the two with the same formatted name merge, and so do the two
		// with the same birthday. The unmerged card comes first, ahead of the merged ones.
		assertEquals(3, result.size());
		assertEquals("Ahmet Yildiz", result.get(0).getFormattedName().getValue());
		assertEquals(2, result.get(1).getEmails().size());
		assertEquals(2, result.get(2).getEmails().size());
	}

	@Test
	void fixDuplicatesMergesOnlyTheDuplicatesWhenACardHasNoName() {
		List<VCard> cards = new ArrayList<VCard>();
		// This nameless card must not block merging the others, and the result has no place for
		// it.
		cards.add(card(null, "nobody@example.com", "+90 555 000 00 09"));
		cards.add(card("Ahmet Yılmaz", "ahmet@example.com", "+90 532 000 00 01"));
		// This card differs from the one above only in a diacritic and in how the phone's country
		// prefix is written. The test expects the two to merge and keep both names, both emails
		// and both phones.
		cards.add(card("Ahmet Yilmaz", "ahmet.y@example.com", "0090 532 000 00 01"));
		cards.add(card("Mary Brown", "mary@example.com", null));

		List<VCard> result = VcardToolkit.fixDuplicates(cards);

		assertEquals(2, result.size());
		VCard mary = result.get(0);
		// As in the other duplicate test, the unmerged card comes before the merged one.
		assertEquals("Mary Brown", mary.getFormattedName().getValue());
		assertEquals(1, mary.getEmails().size());
		VCard ahmet = result.get(1);
		// The merged card keeps the first card's name as its main formatted name.
		assertEquals("Ahmet Yılmaz", ahmet.getFormattedName().getValue());
		assertEquals(2, ahmet.getFormattedNames().size());
		assertEquals(2, ahmet.getEmails().size());
		assertEquals(2, ahmet.getTelephoneNumbers().size());
	}

	@Test
	void mergeMovesTheSecondCardsOnlyAddressAndPhoneOnce() {
		VCard first = card("John Smith", "john@example.com", null);
		VCard second = card("Jon Smith", "john@example.com", "+1 555 0100");
		Address address = new Address();
		address.setStreetAddress("1 Main St");
		second.addAddress(address);
		second.setBirthday(new Birthday(new Date(316310400000L)));

		VCard result = VcardToolkit.merge(first, second);

		// The second card's address, phone and birthday each move to the first card exactly once.
		assertEquals(1, result.getAddresses().size());
		assertEquals(1, result.getTelephoneNumbers().size());
		assertNotNull(result.getBirthday());
		// When the first card has no formatted name, the merge takes the second card's name.
		assertEquals("Ann Lee", VcardToolkit.merge(card(null, "ann@example.com", null), card("Ann Lee", "ann.lee@example.com", null)).getFormattedName().getValue());
	}

	@Test
	void fixDuplicatesKeepsDifferentCardsAndDropsThoseWithoutContactData() {
		List<VCard> cards = new ArrayList<VCard>();
		cards.add(card("Ahmet Yılmaz", "ahmet@example.com", null));
		cards.add(card("Ayşe Demir", "ayse@example.com", null));
		// A card with a name but no email or phone is dropped, and the other two keep their input
		// order.
		VCard noContact = new VCard();
		noContact.setFormattedName("Mehmet Kaya");
		cards.add(noContact);

		List<VCard> result = VcardToolkit.fixDuplicates(cards);

		assertEquals(2, result.size());
		assertEquals("Ahmet Yılmaz", result.get(0).getFormattedName().getValue());
		assertEquals("Ayşe Demir", result.get(1).getFormattedName().getValue());
	}

	@Test
	void filterSearchesTheFieldOfItsPropertyOrAllFields() {
		VCard card = card("Ayşe Demir", "ayse@example.com", "+90 533 000 00 02");
		card.addTitle("Captain");

		// A null property searches every field, so the phone matches by its ending. A given
		// property limits the search to that field type, so a name is not found among the titles
		// and a title is not found among the phones.
		assertTrue(new VCardFilter(null, "000 00 02", SearchModifier.ENDS_WITH, false).satisfies(card));
		// Case is ignored here, so the lower-case prefix matches the capitalised title.
		assertTrue(new VCardFilter(new Title("x"), "capt", SearchModifier.STARTS_WITH, false).satisfies(card));
		assertFalse(new VCardFilter(new Title("x"), "Ayşe", SearchModifier.CONTAINS, false).satisfies(card));
		assertFalse(new VCardFilter(new Telephone("x"), "Captain", SearchModifier.EQUALS, false).satisfies(card));
	}

	@Test
	void caseSensitiveFilterMatchesEmailsAndAddressesByCase() {
		VCard card = card("Ayşe Demir", "ayse@example.com", null);
		Address address = new Address();
		address.setStreetAddress("Kordon Boyu 5");
		card.addAddress(address);

		// With case sensitivity on, an upper-case email prefix and a lower-case street word both
		// fail where the exact case passes. Turning it off lets the lower-case street word match.
		assertTrue(new VCardFilter(new Email("x"), "ayse@", SearchModifier.STARTS_WITH, true).satisfies(card));
		assertFalse(new VCardFilter(new Email("x"), "AYSE@", SearchModifier.STARTS_WITH, true).satisfies(card));
		assertTrue(new VCardFilter(new Address(), "Kordon", SearchModifier.CONTAINS, true).satisfies(card));
		assertFalse(new VCardFilter(new Address(), "kordon", SearchModifier.CONTAINS, true).satisfies(card));
		assertTrue(new VCardFilter(new Address(), "kordon", SearchModifier.CONTAINS, false).satisfies(card));
	}
}
