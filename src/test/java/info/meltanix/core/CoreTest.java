package info.meltanix.core;

import static org.junit.jupiter.api.Assertions.*;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.objects.Pair;
import info.meltanix.core.objects.Pairs;
import info.meltanix.core.toolkit.AESEncryptor;

import java.io.File;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreTest {

	@TempDir
	Path dir;

	@Test
	void settingsPasswordRoundTripsEncryptedThroughTheConfigFile() throws Exception {
		// The salt and iterations as MassMailerUI.encryptor makes them.
		String pw = "CONFIG_ENCRYPTION_PASSWORD";
		int len = pw.length();
		byte[] salt = { (byte) (-1 * (len % 3)), (byte) (-1 * (len % 6)), (byte) (-1 * (len % 9)), (byte) (-1 * (len % 128)), (byte) (len % 127), (byte) (len % 9), (byte) (len % 6), (byte) (len % 5) };
		int iterations = pw.codePointAt(len - 1) + len + pw.codePointAt(0);
		File config = dir.resolve("MassMailer.config").toFile();

		String stored = new String(AESEncryptor.encode(salt, iterations, pw, "şifre=1".getBytes("UTF-8")));
		IOEssentials.write("host=127.0.0.1\npassword=" + stored + "\nport=3025", config);

		String read = IOEssentials.fetchValue(config, "password=").trim();
		assertEquals(stored, read);
		assertFalse(read.contains("şifre"));
		assertEquals("şifre=1", new String(AESEncryptor.decode(salt, iterations, pw, read), "UTF-8"));
		assertEquals("3025", IOEssentials.fetchValue(config, "port="));
		assertNull(IOEssentials.fetchValue(config, "userName="));
		try {
			AESEncryptor.decode(salt, iterations, "another password", read);
			fail("decoded with the wrong password");
		} catch (GeneralSecurityException e) {}
	}

	@Test
	void missingFilesAndFailedDownloadsGiveNothing() throws Exception {
		File missing = dir.resolve("missing.txt").toFile();
		assertNull(IOEssentials.readString(missing));
		assertNull(IOEssentials.fetchValue(missing, "from="));

		File target = dir.resolve("Standard.txt").toFile();
		IOEssentials.download(target, missing.toURI().toURL());
		assertFalse(target.exists());

		File list = dir.resolve("list.txt").toFile();
		IOEssentials.write("sender@mailer.example\n", list);
		IOEssentials.download(target, list.toURI().toURL());
		assertEquals("sender@mailer.example\n", IOEssentials.readString(target));
	}

	@Test
	void similarityIsOneLessTheEditDistanceOverTheLongerLength() {
		assertEquals(1.0, StringEssentials.getSimilarity("", ""));
		assertEquals(1.0, StringEssentials.getSimilarity("ahmet", "ahmet"));
		assertEquals(0.0, StringEssentials.getSimilarity("", "ahmet"));
		assertEquals(1 - 3.0 / 7, StringEssentials.getSimilarity("kitten", "sitting"), 1e-9);
		assertEquals(1 - 1.0 / 11, StringEssentials.getSimilarity("ahmetyılmaz", "ahmetyilmaz"), 1e-9);
	}

	@Test
	void relativesAreLinkedDirectlyOrThroughOthers() {
		Pairs pairs = new Pairs();
		pairs.add(new Pair<Integer, Integer>(0, 2));
		pairs.add(new Pair<Integer, Integer>(2, 5));
		pairs.add(new Pair<Integer, Integer>(3, 4));

		assertEquals(new HashSet<Integer>(Arrays.asList(0, 2, 5)), pairs.getRelatives(5));
		assertEquals(new HashSet<Integer>(Arrays.asList(3, 4)), pairs.getRelatives(3));
		assertTrue(pairs.getRelatives(1).isEmpty());
	}

	@Test
	void textRules() {
		assertEquals("a &amp; b &lt;i&gt; &quot;c&quot;<br />d<br />e", StringEssentials.toHTMLString("a & b <i> \"c\"\r\nd\ne"));
		assertEquals("Do you confirm\nsending of this\nmessage?", StringEssentials.multiLine("Do you confirm sending of this message?", 15));
		assertEquals("Ahmeet  Yılmaz", StringEssentials.removeConsecutiveCharacters("Ahmeeeet   Yılmaz", 2));
		assertEquals("Ali Veli", StringEssentials.capitalizeWords("ali veli"));
		assertEquals("Ayse Ozturk", StringEssentials.removeDiacritics("Ayşe Öztürk"));
		assertEquals("ayse@example.com", StringEssentials.removeBlanks(StringEssentials.removeControlCharacters(" ayse@exa mple.com\t\u0007")));
		assertArrayEquals(new String[] { "Ayşe", "Nur", "Demir" }, StringEssentials.splitWords(" Ayşe  Nur Demir "));
	}
}
