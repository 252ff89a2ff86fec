/*
 * Cleans, splits, joins and de-duplicates vCard contact files, reading them with the ez-vcard
 * parser and writing text back through IOEssentials. Cards come from Ezvcard.parse on a file or on
 * each entry of a directory. formatVCard normalizes one card and returns its text, which the
 * file-level methods join and write back. fixDuplicates scores every pair of cards by name,
 * birthday, phone, email and postal code, joins high-scoring pairs into groups through Pairs,
 * folds each group into one card with merge, and drops cards left too thin. All methods are static
 * and share no state, and most of them skip unreadable files silently.
 */
package info.meltanix.vcard;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Language;
import ezvcard.property.Photo;
import ezvcard.property.Revision;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import info.meltanix.core.essentials.DataEssentials;
import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.MathEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.objects.Pair;
import info.meltanix.core.objects.Pairs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Every method is static and keeps nothing between calls, so each one works only from its
 * arguments and the files it touches.
 */
public class VcardToolkit {

    /**
     * Collects every card, not just the first, from each .vcf file directly inside dir, or from
     * dir itself when it is a .vcf file. Subdirectories are not entered, and the case-sensitive
     * extension check means a name ending in .VCF is not read. A file that fails with IOException
     * adds nothing, and the others are still read.
     */
    public static List<VCard> getVCards(File dir) {
        List<VCard> cards = new ArrayList<VCard>();

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".vcf")) {
                    try {
                        cards.addAll(Ezvcard.parse(files[i]).all());
                    } catch (IOException e) {}
                }
            }
        } else {
            if (dir.getName().endsWith(".vcf")) {
                try {
                    cards.addAll(Ezvcard.parse(dir).all());
                } catch (IOException e) {}
            }
        }

        return cards;
    }

    /**
     * Joins the first card of every file in srcDir into destFile, one card per block. Files are
     * not filtered by extension, and unreadable ones or ones holding no card are skipped.
     */
    public static void manyToOne(File srcDir, File destFile) {
        File[] files = srcDir.listFiles();
        StringBuilder output = new StringBuilder();
        VCard card;

        for (int i = 0; i < files.length; i++) {
            try {
                card = Ezvcard.parse(files[i]).first();
                output.append(card.write());
                output.append("\n");
            } catch (Exception e) {}
        }

        // trim drops the newline after the last card, so the joined file does not end with a blank
        // line.
        IOEssentials.write(output.toString().trim(), destFile);
    }

    /**
     * Writes the given cards into one file in list order. A card whose write throws, including a
     * null entry, is left out and the rest are still written.
     */
    public static void manyToOne(List<VCard> cards, File destFile) {
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < cards.size(); i++) {
            try {
                output.append(cards.get(i).write());
                output.append("\n");
            } catch (Exception e) {}
        }

        IOEssentials.write(output.toString().trim(), destFile);
    }

    /**
     * Splits src into per-card files placed in the same directory as src.
     */
    public static void oneToMany(File src) {
        oneToMany(src, src.getParentFile());
    }

    /**
     * Writes each card of src to its own file in destDir. The name is the formatted name with
     * non-text characters removed, an underscore and a MathEssentials.newRandom value, so two
     * cards with the same name get different files when the random values differ. Only IOException
     * is caught, so a card without a formatted name stops the loop with an exception, and files
     * already written stay.
     */
    public static void oneToMany(File src, File destDir) {
        try {
            List<VCard> list = Ezvcard.parse(src).all();

            for (VCard card : list) {
                IOEssentials.write(card.write(), new File(destDir, StringEssentials.removeNonTextCharacters(card.getFormattedName().getValue()) + "_" + MathEssentials.newRandom() + ".vcf"));
            }
        } catch (IOException e) {}
    }

    /**
     * Rewrites f in place with every card cleaned by formatVCard. The file is read a second time
     * using the charset declared on the first card's formatted name, or UTF-8 when none is
     * declared, so non-ASCII names decode correctly. A file holding no card, or a card without a
     * formatted name, is left as it is.
     */
    public static void formatVcard(File f) {
        try {
            // This first parse only finds the charset; its cards are thrown away, and the cards
            // that get written come from the second parse of the decoded string.
            String charset = Ezvcard.parse(f).first().getFormattedName().getParameters().getCharset();
            if (charset == null)
                charset = "UTF-8";

            StringBuilder sb = new StringBuilder();
            for (VCard card : Ezvcard.parse(IOEssentials.readString(f, charset)).all()) {
                sb.append(formatVCard(card));
                sb.append("\n");
            }
            IOEssentials.write(sb.toString().trim(), f);
        } catch (Exception e) {}
    }

    /**
     * Edits vcard in place and returns its text after the edits. The formatted name and the
     * structured names are cased and stripped of unwanted characters, emails are cleaned and those
     * starting with www become URLs, and the revision is set to the current time. A card without a
     * formatted name throws here, so callers that catch Exception lose that card.
     */
    public static String formatVCard(VCard vcard) {
        // The card is written once before any edit only to see whether its text names iso-8859-9.
        // The check is case-sensitive, and its result decides the replacement made on the final
        // text.
        String result = vcard.write();
        boolean iso = result.contains("iso-8859-9");

        String text;
        FormattedName fn = vcard.getFormattedName();
        text = fn.getValue().toLowerCase();
        text = StringEssentials.capitalizeWords(text);
        // The formatted name alone also passes through removeNonTextCharacters. The family and
        // given names below skip that step.
        text = StringEssentials.removeConsecutiveCharacters(text, 2);
        text = StringEssentials.removeControlCharacters(text);
        text = StringEssentials.removeNumbers(text);
        text = StringEssentials.removeNonTextCharacters(text);
        text = text.trim();
        fn.setValue(text);
        vcard.setFormattedName(fn);

        for (StructuredName sn : vcard.getStructuredNames()) {
            int x;

            text = sn.getFamily();
            if (text != null) {
                text = text.toLowerCase();
                text = StringEssentials.capitalizeWords(text);
                text = StringEssentials.removeConsecutiveCharacters(text, 2);
                text = StringEssentials.removeControlCharacters(text);
                text = StringEssentials.removeNumbers(text);
                text = text.trim();
                sn.setFamily(text);
            }

            text = sn.getGiven();
            if (text != null) {
                text = text.toLowerCase();
                // Puts a space after the first period of the given name when the text goes on for
                // at least two characters after it. For example, "a.bc" has x = 1 and length 4 >=
                // 4, and the character after the period is "b", so it becomes "a. bc". With no
                // period x is -1, so "ali" becomes " ali", and the trim below removes that space
                // again.
                x = text.indexOf(".");
                if (text.length() >= x + 3 && !(text.substring(x + 1, x + 2).equals(" "))) {
                    text = text.substring(0, x + 1) + " " + text.substring(x + 1);
                }
                text = StringEssentials.capitalizeWords(text);
                text = StringEssentials.removeConsecutiveCharacters(text, 2);
                text = StringEssentials.removeControlCharacters(text);
                text = StringEssentials.removeNumbers(text);
                text = text.trim();
                sn.setGiven(text);
            }

            vcard.setStructuredName(sn);
        }

        List<Email> emailList = vcard.getEmails();
        List<Email> extraEmails = new ArrayList<Email>();
        String email;
        for (int i = 0; i < emailList.size(); i++) {
            // Each email is taken off the card first, so only the cleaned values come back, either
            // as emails or as URLs.
            vcard.removeProperty(emailList.get(i));
            email = emailList.get(i).getValue();
            email = StringEssentials.removeForeignChars(email, Character.UnicodeBlock.BASIC_LATIN);
            email = StringEssentials.removeControlCharacters(email);
            email = StringEssentials.removeDiacritics(email);
            if (!email.startsWith("www")) {
                extraEmails.add(new Email(email));
            } else {
                vcard.addUrl(email);
            }
        }
        // The first cleaned email becomes the main one, and any others are passed together to
        // addEmailAlt. With three cleaned emails, one goes to addEmail and two to addEmailAlt.
        // With none, the card ends with no email.
        if (!extraEmails.isEmpty()) {
            vcard.addEmail(extraEmails.get(0));
            extraEmails.remove(0);
        }
        if (extraEmails.size() > 0)
            vcard.addEmailAlt(extraEmails);

        // Setting the revision to now means that two runs on the same card give different text.
        vcard.setRevision(Revision.now());

        result = vcard.write();

        // The label is swapped only when the text before editing held it, and every occurrence in
        // the final text becomes UTF-8.
        if (iso)
            result = result.replace("iso-8859-9", "UTF-8");

        return result;
    }

    /**
     * Prints the formatted name of the first card in src. Parse failures reach the caller, and a
     * file with no card, or a first card with no formatted name, throws.
     */
    public static void printVCardName(File src) throws IOException {
        System.out.println(Ezvcard.parse(src).first().getFormattedName().getValue());
    }

    /**
     * Prints the first card's formatted name for every entry of directory src, with no extension
     * filter. The first entry that fails to parse or has no named card stops the loop with an
     * exception.
     */
    public static void printVCardNames(File src) throws IOException {
        File[] files = src.listFiles();
        for (int i = 0; i < files.length; i++) {
            System.out.println(Ezvcard.parse(files[i]).first().getFormattedName().getValue());
        }
    }

    /**
     * For a directory, each entry is rewritten on its own through formatVcard, so one bad file
     * does not stop the others. For a single file, the cards are parsed without charset detection.
     * Any failing card throws before the write, so the file is left untouched.
     */
    public static void formatVcards(File src) {
        if (src.isDirectory()) {
            for (File file : src.listFiles()) {
                formatVcard(file);
            }
        } else {
            try {
                List<VCard> list = Ezvcard.parse(src).all();

                StringBuilder sb = new StringBuilder();
                for (VCard card : list) {
                    sb.append(formatVCard(card));
                    sb.append("\n");
                }

                IOEssentials.write(sb.toString().trim(), src);
            } catch (Exception e) {}
        }
    }

    /**
     * dir may be a directory or a single card file; both are handled by the array version.
     */
    public static List<VCard> fixDuplicates(File dir) {
        return fixDuplicates(new File[] {dir});
    }

    /**
     * Changes cards in place: merged originals are set to null, merged cards are appended after
     * the original entries, and nulls are removed at the end. The five lists built first run
     * parallel to cards, one entry per card, so index i in every stage means cards.get(i).
     */
    public static List<VCard> fixDuplicates(List<VCard> cards) {
        List<String> namesList = new ArrayList<String>();
        List<List<Telephone>> telephoneNumbers = new ArrayList<List<Telephone>>();
        List<List<Email>> emails = new ArrayList<List<Email>>();
        List<List<Address>> addresses = new ArrayList<List<Address>>();
        List<List<Birthday>> birthdays = new ArrayList<List<Birthday>>();

        // Holds one score per pair (i, j) with i < j. The stages use fresh Pair objects for every
        // lookup, so adding to an existing score relies on Pair's equality.
        HashMap<Pair<Integer, Integer>, Integer> mapper = new HashMap<Pair<Integer, Integer>, Integer>();

        VCard card;
        // A card that throws here, for example one without a formatted name, gets a null name and
        // empty lists, so that it scores with none and indexes into these lists still match
        // indexes into cards.
        for (int j = 0; j < cards.size(); j++) {
            try {
                card = cards.get(j);
                namesList.add(card.getFormattedName().getValue());
                telephoneNumbers.add(card.getTelephoneNumbers());
                emails.add(card.getEmails());
                addresses.add(card.getAddresses());
                birthdays.add(card.getBirthdays());
            } catch (Exception e) {
                namesList.add(null);
                telephoneNumbers.add(new ArrayList<Telephone>());
                emails.add(new ArrayList<Email>());
                addresses.add(new ArrayList<Address>());
                birthdays.add(new ArrayList<Birthday>());
            }
        }

        int i, j;

        double sim;
        System.out.println("Processing names!");
        // Spaces are removed and text is lower-cased with Turkish rules before comparing. Every
        // later j that reaches 0.7 gets a score, from 1 at 0.7 up to 6 at 0.95 and above.
        for (i = 0; i < namesList.size(); i++) {
            for (j = i + 1; j < namesList.size(); j++) {
                if (namesList.get(i) == null || namesList.get(j) == null)
                    continue;
                sim = StringEssentials.getSimilarity(namesList.get(i).replace(" ", "").toLowerCase(new Locale("tr")), namesList.get(j).replace(" ", "").toLowerCase(new Locale("tr")));
                if (sim >= 0.95) {
                    mapper.put(new Pair<Integer, Integer>(i, j), 6);
                } else if (sim >= 0.9) {
                    mapper.put(new Pair<Integer, Integer>(i, j), 5);
                } else if (sim >= 0.85) {
                    mapper.put(new Pair<Integer, Integer>(i, j), 4);
                } else if (sim >= 0.8) {
                    mapper.put(new Pair<Integer, Integer>(i, j), 3);
                } else if (sim >= 0.75) {
                    mapper.put(new Pair<Integer, Integer>(i, j), 2);
                } else if (sim >= 0.7) {
                    mapper.put(new Pair<Integer, Integer>(i, j), 1);
                }
            }
        }

        System.out.println("Processing birthdays! ");
        int k, l;
        Birthday birthA;
        Birthday birthB;
        // For example, names with similarity 0.72 score 1 in the name stage, and an equal birthday
        // then replaces that 1 with 5, which is enough to merge. A score of 6 from a
        // near-identical name drops to 5 in the same way.
        for (i = 0; i < birthdays.size(); i++) {
            // Birthdays use put, which replaces any name score for the pair instead of adding to
            // it. An equal date, or a similarity of at least 0.95, scores 5. A birthday without a
            // date moves the search on to the next j.
            birthdayPairs: for (j = i + 1; j < birthdays.size(); j++) {
                // The first birthday pair reaching 0.75 decides the score and moves on to the next
                // j. Lower similarities let the inner loops try the other birthdays.
                for (k = 0; k < birthdays.get(i).size(); k++) {
                    for (l = birthdays.get(j).size() - 1; l > -1; l--) {
                        birthA = birthdays.get(i).get(k);
                        birthB = birthdays.get(j).get(l);
                        if (birthA == null || birthB == null || birthA.getDate() == null || birthB.getDate() == null)
                            continue birthdayPairs;
                        sim = StringEssentials.getSimilarity(birthA.getDate().toString(), birthB.getDate().toString());
                        if ((birthA.getDate().equals(birthB.getDate())) || (sim >= 0.95)) {
                            mapper.put(new Pair<Integer, Integer>(i, j), 5);
                            continue birthdayPairs;
                        } else if (sim >= 0.9) {
                            mapper.put(new Pair<Integer, Integer>(i, j), 4);
                            continue birthdayPairs;
                        } else if (sim >= 0.85) {
                            mapper.put(new Pair<Integer, Integer>(i, j), 3);
                            continue birthdayPairs;
                        } else if (sim >= 0.8) {
                            mapper.put(new Pair<Integer, Integer>(i, j), 2);
                            continue birthdayPairs;
                        } else if (sim >= 0.75) {
                            mapper.put(new Pair<Integer, Integer>(i, j), 1);
                            continue birthdayPairs;
                        }
                    }
                }
            }
        }

        System.out.println("Processing phones!");
        // Phones, emails and postal codes add to an existing score, but a pair with no score yet
        // gets 1 whatever its tier. For example, names scoring 6 plus identical phones give 6 + 6
        // = 12. With no name or birthday score, identical phones give 1 and identical emails then
        // give 1 + 6 = 7.
        for (i = 0; i < telephoneNumbers.size(); i++) {
            phonePairs: for (j = i + 1; j < telephoneNumbers.size(); j++) {
                for (k = 0; k < telephoneNumbers.get(i).size(); k++) {
                    for (l = telephoneNumbers.get(j).size() - 1; l > -1; l--) {
                        Telephone a = telephoneNumbers.get(i).get(k);
                        Telephone b = telephoneNumbers.get(j).get(l);
                        if (a == null || b == null || a.getText() == null || b.getText() == null)
                            continue phonePairs;
                        String aX = a.getText();
                        String bX = b.getText();
                        // A leading 00 and then a leading + are cut off. "+90 532 111 2233" and
                        // "0090 5321112233" both become "905321112233" once spaces are removed, so
                        // they compare as equal strings.
                        if (aX.startsWith("00"))
                            aX = aX.substring(2);
                        if (aX.startsWith("+"))
                            aX = aX.substring(1);
                        if (bX.startsWith("00"))
                            bX = bX.substring(2);
                        if (bX.startsWith("+"))
                            bX = bX.substring(1);
                        sim = StringEssentials.getSimilarity(aX.replace(" ", "").toLowerCase(new Locale("tr")), bX.replace(" ", "").toLowerCase(new Locale("tr")));
                        if (sim >= 0.95) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 6);
                            continue phonePairs;
                        } else if (sim >= 0.9) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 5);
                            continue phonePairs;
                        } else if (sim >= 0.85) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 4);
                            continue phonePairs;
                        } else if (sim >= 0.8) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 3);
                            continue phonePairs;
                        } else if (sim >= 0.75) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 2);
                            continue phonePairs;
                        } else if (sim >= 0.70) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 1);
                            continue phonePairs;
                        }
                    }
                }
            }
        }

        System.out.println("Processing emails!");
        for (i = 0; i < emails.size(); i++) {
            emailPairs: for (j = i + 1; j < emails.size(); j++) {
                for (k = 0; k < emails.get(i).size(); k++) {
                    for (l = emails.get(j).size() - 1; l > -1; l--) {
                        Email a = emails.get(i).get(k);
                        Email b = emails.get(j).get(l);
                        if (a == null || b == null || a.getValue() == null || b.getValue() == null)
                            continue emailPairs;
                        sim = StringEssentials.getSimilarity(a.getValue().replace(" ", "").toLowerCase(new Locale("tr")), b.getValue().replace(" ", "").toLowerCase(new Locale("tr")));
                        if (sim >= 0.95) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 6);
                            continue emailPairs;
                        } else if (sim >= 0.9) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 5);
                            continue emailPairs;
                        } else if (sim >= 0.85) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 4);
                            continue emailPairs;
                        } else if (sim >= 0.8) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 3);
                            continue emailPairs;
                        } else if (sim >= 0.75) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 2);
                            continue emailPairs;
                        } else if (sim >= 0.70) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 1);
                            continue emailPairs;
                        }
                    }
                }
            }
        }

        System.out.println("Processing addresses!");
        // Only postal codes are compared. A missing postal code moves the search on to the next j.
        for (i = 0; i < addresses.size(); i++) {
            // The bound uses namesList, which has the same size as addresses because both gain one
            // entry per card.
            addressPairs: for (j = i + 1; j < namesList.size(); j++) {
                for (k = 0; k < addresses.get(i).size(); k++) {
                    for (l = addresses.get(j).size() - 1; l > -1; l--) {
                        Address a = addresses.get(i).get(k);
                        Address b = addresses.get(j).get(l);
                        if (a.getPostalCode() == null || b.getPostalCode() == null)
                            continue addressPairs;
                        sim = StringEssentials.getSimilarity(a.getPostalCode().replace(" ", "").toLowerCase(new Locale("tr")), b.getPostalCode().replace(" ", "").toLowerCase(new Locale("tr")));
                        if (sim >= 0.95) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 6);
                            continue addressPairs;
                        } else if (sim >= 0.9) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 5);
                            continue addressPairs;
                        } else if (sim >= 0.85) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 4);
                            continue addressPairs;
                        } else if (sim >= 0.8) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 3);
                            continue addressPairs;
                        } else if (sim >= 0.75) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 2);
                            continue addressPairs;
                        } else if (sim >= 0.70) {
                            mapper.put(new Pair<Integer, Integer>(i, j), (mapper.get(new Pair<Integer, Integer>(i, j)) == null) ? 1 : mapper.get(new Pair<Integer, Integer>(i, j)) + 1);
                            continue addressPairs;
                        }
                    }
                }
            }
        }

        // Only pairs scoring 5 or more are treated as duplicates and merged
        HashMap<Pair, Integer> mapperClone = (HashMap<Pair, Integer>) mapper.clone();
        Integer value;
        for (Pair<Integer, Integer> key : mapper.keySet()) {
            value = mapper.get(key);
            if (value < 5) {
                mapperClone.remove(key);
            }
        }

        // Only pairs that kept a score of 5 or more reach Pairs, which links them into groups
        // returned by getRelatives.
        Pairs pairs = new Pairs();

        for (Pair<Integer, Integer> key : mapperClone.keySet()) {
            pairs.add(key);
        }

        HashSet<Integer> ints;
        VCard card2;
        // Each index in a group is folded into one card, and its slot is set to null. A later i
        // from a group already merged finds only nulls, merge returns null, and nothing is
        // appended. The loop stops at namesList.size(), so cards appended here are never grouped
        // again. When merge returns null for a group, its originals are lost.
        for (i = 0; i < namesList.size(); i++) {
            ints = pairs.getRelatives(i);
            card = null;
            for (Integer z : ints) {
                card = merge(card, cards.get(z));
                cards.set(z, null);
            }
            if (card != null)
                cards.add(card);
        }

        // Every remaining card is set to vCard 3.0. A card is dropped when it has no formatted
        // name, a formatted name shorter than 3 characters (so "Al" goes), or no URL, address,
        // phone or email.
        for (int y = 0; y < cards.size(); y++) {
            card2 = cards.get(y);
            if (card2 == null)
                continue;
            card2.setVersion(VCardVersion.V3_0);
            if (card2.getFormattedName() == null || card2.getFormattedName().getValue().length() < 3 || ((card2.getUrls() == null || card2.getUrls().size() == 0) && (card2.getAddresses() == null || card2.getAddresses().size() == 0) && (card2.getTelephoneNumbers() == null || card2.getTelephoneNumbers().size() == 0) && (card2.getEmails() == null || card2.getEmails().size() == 0))) {
                cards.set(y, null);
            }
        }

        cards = DataEssentials.removeNullElements(cards);

        // Prints the count and then each surviving name as a progress report.
        System.out.println("Net Total " + cards.size());

        FormattedName fnX;
        for (i = 0; i < cards.size(); i++) {
            if (cards.get(i) != null) {
                fnX = cards.get(i).getFormattedName();
                System.out.println(fnX.getValue());
            }
        }

        return cards;
    }

    /**
     * Parses every entry of each directory, with no extension filter, and each plain file given
     * directly. Files failing with IOException are skipped before all cards are passed to the list
     * version.
     */
    public static List<VCard> fixDuplicates(File[] dirs) {
        List<VCard> cards = new ArrayList<VCard>();

        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i].isDirectory()) {
                File[] files = dirs[i].listFiles();
                for (int j = 0; j < files.length; j++) {
                    try {
                        cards.addAll(Ezvcard.parse(files[j]).all());
                    } catch (IOException e) {}
                }
            } else {
                try {
                    cards.addAll(Ezvcard.parse(dirs[i]).all());
                } catch (IOException e) {}
            }
        }

        return fixDuplicates(cards);
    }

    /**
     * Folds second into first and returns first, which is changed in place. second is changed too:
     * the first address, phone, email, URL or photo it gives to an empty first is removed from it.
     * Returns the other card when one is null. Returns null, keeping neither, when neither has a
     * formatted name or both names are shorter than 3 characters.
     */
    public static VCard merge(VCard first, VCard second) {
        if (first == null)
            return second;

        if (second == null)
            return first;

        if (first.getFormattedName() == null && second.getFormattedName() == null)
            return null;

        // Reached only when neither of the first two null checks fired, so at least one card has a
        // formatted name.
        if (first.getFormattedName() != null && second.getFormattedName() != null && first.getFormattedName().getValue().length() < 3 && second.getFormattedName().getValue().length() < 3)
            return null;

        VCard result = first;

        // Kind, gender, languages and the structured name are taken from second only when first
        // lacks them.
        if (result.getKind() == null && second.getKind() != null)
            result.setKind(second.getKind());

        if (result.getGender() == null && second.getGender() != null)
            result.setGender(second.getGender());

        if (result.getLanguages().size() == 0 && second.getLanguages() != null) {
            for (int l = 0; l < second.getLanguages().size(); l++) {
                result.addLanguage(second.getLanguages().get(l));
            }
        }

        if (second.getStructuredNames() != null && second.getStructuredNames().size() > 0 && (result.getStructuredNames() == null || result.getStructuredNames().size() == 0)) {
            result.setStructuredName(second.getStructuredNames().get(0));
        }

        if (second.getAddresses() != null && second.getAddresses().size() > 0) {
            if (result.getAddresses() == null || result.getAddresses().size() == 0) {
                result.addAddress(second.getAddresses().get(0));
                // Removing the copied address from second before reading its list again keeps that
                // address from also being added as an alternate. The phone, email, URL and photo
                // blocks below repeat this order.
                second.removeProperty(second.getAddresses().get(0));
                result.addAddressAlt(second.getAddresses());
            } else {
                result.addAddressAlt(second.getAddresses());
            }
        }

        if (second.getFormattedName() != null) {
            // The longer formatted name becomes the main one, and a tie keeps first's. For
            // example, "Ali Veli" against "Ali" adds "Ali" as an alternate. "Al" against "Ali
            // Veli" sets "Ali Veli" as the main name, and "Al" is not kept.
            if (result.getFormattedName() != null && result.getFormattedName().getValue().length() >= second.getFormattedName().getValue().length()) {
                result.addFormattedNameAlt(second.getFormattedName());
            } else {
                result.setFormattedName(second.getFormattedName());
            }
        }

        // Nickname, organization and categories from second replace first's whenever second has
        // values for them.
        if (second.getNickname() != null && second.getNickname().getValues() != null && second.getNickname().getValues().size() > 0) {
            result.setNickname(second.getNickname());
        }

        if (second.getTitles() != null && second.getTitles().size() > 0) {
            // When first has no titles, only second's first title is copied. Otherwise all of
            // second's titles are added as alternates.
            if (first.getTitles() == null || first.getTitles().size() <= 0) {
                result.addTitle(second.getTitles().get(0));
            } else {
                result.addTitleAlt(second.getTitles());
            }
        }

        if (second.getOrganization() != null && second.getOrganization().getValues() != null && second.getOrganization().getValues().size() > 0) {
            result.setOrganization(second.getOrganization());
        }

        if (second.getTelephoneNumbers() != null && second.getTelephoneNumbers().size() > 0) {
            if (result.getTelephoneNumbers() == null || result.getTelephoneNumbers().size() == 0) {
                result.addTelephoneNumber(second.getTelephoneNumbers().get(0));
                second.removeProperty(second.getTelephoneNumbers().get(0));
                result.addTelephoneNumberAlt(second.getTelephoneNumbers());
            } else {
                result.addTelephoneNumberAlt(second.getTelephoneNumbers());
            }
        }

        if (second.getEmails() != null && second.getEmails().size() > 0) {
            if (result.getEmails() == null || result.getEmails().size() == 0) {
                result.addEmail(second.getEmails().get(0));
                second.removeProperty(second.getEmails().get(0));
                result.addEmailAlt(second.getEmails());
            } else {
                result.addEmailAlt(second.getEmails());
            }
        }

        if (second.getUrls() != null && second.getUrls().size() > 0) {
            if (result.getUrls() == null || result.getUrls().size() == 0) {
                result.addUrl(second.getUrls().get(0));
                second.removeProperty(second.getUrls().get(0));
                result.addUrlAlt(second.getUrls());
            } else {
                result.addUrlAlt(second.getUrls());
            }
        }

        if (second.getCategories() != null && second.getCategories().getValues() != null && second.getCategories().getValues().size() > 0) {
            result.setCategories(second.getCategories());
        }

        if (second.getPhotos() != null && second.getPhotos().size() > 0) {
            if (result.getPhotos() == null || result.getPhotos().size() == 0) {
                result.addPhoto(second.getPhotos().get(0));
                second.removeProperty(second.getPhotos().get(0));
                result.addPhotoAlt(second.getPhotos());
            } else {
                result.addPhotoAlt(second.getPhotos());
            }
        }

        // second's birthday is taken when first has none, or when its text is longer than that of
        // first, so a full date is preferred over a partial one.
        if (second.getBirthday() != null && ((result.getBirthday() == null) || (second.getBirthday().getText() != null && ((result.getBirthday().getText() == null) || (result.getBirthday().getText().length() < second.getBirthday().getText().length()))))) {
            result.setBirthday(second.getBirthday());
        }

        return first;
    }
}
