/*
 * Each test runs against a new GreenMail SMTP server on a free loopback port, with an Emailer
 * pointed at it and logged in as a user created on that server. The tests send or preview a
 * message and then read back what the server received, checking headers, part structure and
 * attachments. The server is stopped after every test, and test files go to a JUnit temp folder,
 * apart from the preview file.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.emailer.Emailer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sends through a real SMTP server (GreenMail) on loopback and reads the messages back there.
 */
class EmailerTest {

	private GreenMail greenMail;
	private Emailer emailer;

	@TempDir
	Path dir;

	@BeforeEach
	void start() {
		// dynamicPort lets the server pick a free port, and getSmtp().getPort() below reads the
		// port it actually took.
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		// This creates the account that the Emailer's username and password log into.
		greenMail.setUser("sender@mailer.example", "sender", "secret");
		emailer = new Emailer();
		emailer.setHost("127.0.0.1");
		emailer.setPort(greenMail.getSmtp().getPort());
		emailer.setProtocol(Emailer.Protocol.SMTP);
		emailer.setUsername("sender");
		emailer.setPassword("secret");
		emailer.setFrom("sender@mailer.example");
		emailer.setSenderName("Example Sender");
	}

	@AfterEach
	void stop() {
		greenMail.stop();
	}

	@Test
	void sendsMainClassMessageWithAttachmentFeedbackRequestAndCopy() throws Exception {
		File attachment = dir.resolve("listing.txt").toFile();
		IOEssentials.write("yacht listing", attachment);
		emailer.setAttachment(attachment);
		emailer.setRequestFeedback(true);
		emailer.setSendACopy(true);

		emailer.send("ayse@example.com", "Yachts", MainClass.getMultipart("Ayşe"), "Ayşe Demir");

		MimeMessage[] received = greenMail.getReceivedMessages();
		// The recipient and the Bcc copy to the sender are two deliveries, and the server keeps
		// one received message for each.
		assertEquals(2, received.length, "one for the recipient and the Bcc copy for the sender");
		MimeMessage m = received[0];
		assertEquals("Yachts", m.getSubject());
		assertEquals("Example Sender", ((InternetAddress) m.getFrom()[0]).getPersonal());
		InternetAddress to = (InternetAddress) m.getRecipients(Message.RecipientType.TO)[0];
		assertEquals("ayse@example.com", to.getAddress());
		assertEquals("Ayşe Demir", to.getPersonal());
		assertEquals("sender@mailer.example", m.getHeader("Disposition-Notification-To")[0]);

		// With one attachment, the top level is a mixed multipart of two parts: the original
		// content, then the file.
		MimeMultipart mixed = (MimeMultipart) m.getContent();
		assertEquals(2, mixed.getCount());
		MimeMultipart related = (MimeMultipart) mixed.getBodyPart(0).getContent();
		// The test expects the content from MainClass.getMultipart to hold three parts: first the
		// HTML text with the name in it, then an inline part with Content-ID <image>.
		assertEquals(3, related.getCount());
		assertTrue(((String) related.getBodyPart(0).getContent()).contains("Dear Ayşe,"));
		assertEquals("<image>", related.getBodyPart(1).getHeader("Content-ID")[0]);
		assertEquals("listing.txt", mixed.getBodyPart(1).getFileName());
		assertEquals("yacht listing", mixed.getBodyPart(1).getContent());
	}

	@Test
	void sendsImportedHtmlAndEmlContents() throws Exception {
		File html = dir.resolve("message.html").toFile();
		IOEssentials.write("<p>Merhaba dünya</p>", html);
		// A null name takes the address-only branch for the To header.
		emailer.send("a@example.com", "Html", html, null);

		File eml = dir.resolve("stored.eml").toFile();
		OutputStream out = new FileOutputStream(eml);
		// A message is stored to disk so that the .eml branch of readContent, which parses the
		// file and reuses its multipart, gets exercised.
		MimeMessage stored = new MimeMessage(Session.getInstance(new Properties()));
		stored.setContent(MainClass.getMultipart("Mehmet"));
		stored.saveChanges();
		stored.writeTo(out);
		out.close();
		emailer.send("b@example.com", "Eml", eml, "Mehmet");

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		// Messages are read in send order, so the first one is the HTML one.
		MimeMultipart fromHtml = (MimeMultipart) received[0].getContent();
		assertTrue(fromHtml.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<p>Merhaba dünya</p>", fromHtml.getBodyPart(0).getContent());
		MimeMultipart fromEml = (MimeMultipart) received[1].getContent();
		assertEquals(3, fromEml.getCount());
		assertTrue(((String) fromEml.getBodyPart(0).getContent()).contains("Dear Mehmet,"));
	}

	@Test
	void failedSendThrows() throws Exception {
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
		// Connecting then fails with a MessagingException and nothing is delivered.
		ServerSocket socket = new ServerSocket(0);
		int unused = socket.getLocalPort();
		socket.close();
		emailer.setPort(unused);
		try {
			emailer.send("a@example.com", "Lost", MainClass.getMultipart("A"), null);
			fail("nothing listens on port " + unused);
		} catch (MessagingException e) {}
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	void previewWritesTheMessageFile() throws Exception {
		// Preview writes to the working folder rather than the temp folder, so the file is deleted
		// before and after the test to keep runs apart.
		File preview = new File("MassMailer_Preview.eml");
		preview.delete();
		try {
			emailer.preview("sender@mailer.example", "Preview", MainClass.getMultipart("Example Sender"), null);
			String text = IOEssentials.readString(preview);
			assertTrue(text.contains("Subject: Preview"));
			// This header comes from inside the content, so it shows the body parts were written
			// and not just the top headers.
			assertTrue(text.contains("Content-ID: <image2>"));
			// Preview never connects to a server, so nothing is received.
			assertEquals(0, greenMail.getReceivedMessages().length);
		} finally {
			preview.delete();
		}
	}
}
