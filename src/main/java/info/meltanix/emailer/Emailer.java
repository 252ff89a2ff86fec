/*
 * Builds a MIME message from the sender settings held in its fields, then sends it over SMTP or
 * SMTPS or writes it to a preview file. The setters fill the fields first. Each send or preview
 * then makes a new Session for the protocol, and createMessage sets the sender, the recipient, an
 * optional Bcc copy and a receipt header and wraps the content with any attachments. The content
 * comes as a ready multipart or as a file that readContent turns into one.
 */
package info.meltanix.emailer;

import info.meltanix.core.essentials.IOEssentials;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Builds a message from its settings and sends it through an SMTP server, or writes it to a
 * preview file.
 */
public class Emailer {

	/**
	 * SMTP is unencrypted, SMTPS is SSL from the start, TLS is STARTTLS.
	 */
	public enum Protocol {
		SMTP, SMTPS, TLS
	}

	private int port;
	private String host;
	private String from;
	private String password;
	private String username;
	private String senderName;
	private boolean sendACopy;
	private boolean debug;
	private boolean requestFeedback;
	/**
	 * It starts empty, so createMessage takes the branch without attachments unless a setter
	 * replaces the array.
	 */
	private File[] attachments = new File[0];
	private Protocol protocol = Protocol.SMTP;

	public void setPort(int port) {
		this.port = port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSendACopy(boolean sendACopy) {
		this.sendACopy = sendACopy;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setRequestFeedback(boolean requestFeedback) {
		this.requestFeedback = requestFeedback;
	}

	public void setAttachment(File attachment) {
		this.attachments = new File[] { attachment };
	}

	public void setAttachments(File[] attachments) {
		this.attachments = attachments;
	}

	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}

	public void send(String to, String subject, MimeMultipart content, String name) throws MessagingException, IOException {
		Session session = getSession();
		MimeMessage message = createMessage(session, to, subject, content, name);
		// SMTPS opens an SSL transport. SMTP and TLS both use plain smtp, and for TLS the session
		// properties add STARTTLS.
		Transport transport = session.getTransport(protocol == Protocol.SMTPS ? "smtps" : "smtp");
		try {
			// Host, port and login come from the fields here and not from the session, so
			// getSession needs no server settings. The message goes to its To address and, with
			// sendACopy, to the Bcc address, and the close in finally runs even when connecting or
			// sending throws.
			transport.connect(host, port, username, password);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}
	}

	public void send(String to, String subject, File content, String name) throws MessagingException, IOException {
		send(to, subject, readContent(content), name);
	}

	/**
	 * Writes the message that send would send to MassMailer_Preview.eml in the working folder and
	 * opens it with the desktop's viewer, where there is one.
	 */
	public void preview(String to, String subject, MimeMultipart content, String name) throws MessagingException, IOException {
		// The path is relative, so the file is written in the current working folder and replaced
		// on each preview.
		File f = new File("MassMailer_Preview.eml");
		OutputStream out = new FileOutputStream(f);
		try {
			createMessage(getSession(), to, subject, content, name).writeTo(out);
		} finally {
			out.close();
		}
		// On a system with no desktop support, such as a headless one, the file is still written
		// but not opened.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			Desktop.getDesktop().open(f);
	}

	public void preview(String to, String subject, File content, String name) throws MessagingException, IOException {
		preview(to, subject, readContent(content), name);
	}

	private Session getSession() {
		Properties props = new Properties();
		if (protocol == Protocol.TLS) {
			// With starttls.required set, the connection fails instead of going on unencrypted
			// when the server offers no STARTTLS.
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.starttls.required", "true");
		}
		Session session = Session.getInstance(props);
		session.setDebug(debug);
		return session;
	}

	private MimeMessage createMessage(Session session, String to, String subject, MimeMultipart content, String name) throws MessagingException, IOException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from, senderName, "UTF-8"));
		// With no name, the bare address is parsed as given. With a name, the name is encoded in
		// UTF-8 so that non-ASCII letters survive in the header.
		message.setRecipient(Message.RecipientType.TO, name == null ? new InternetAddress(to) : new InternetAddress(to, name, "UTF-8"));
		// The copy goes to the sender's own address as Bcc, so the recipient does not see it.
		if (sendACopy)
			message.setRecipient(Message.RecipientType.BCC, new InternetAddress(from));
		// Asks the receiving client to send a read receipt back to the sender address.
		if (requestFeedback)
			message.setHeader("Disposition-Notification-To", from);
		message.setSubject(subject, "UTF-8");

		if (attachments.length == 0) {
			message.setContent(content);
		} else {
			// The content goes first, and every attachment as a further part beside it.
			MimeMultipart mixed = new MimeMultipart("mixed");
			MimeBodyPart part = new MimeBodyPart();
			part.setContent(content);
			mixed.addBodyPart(part);
			for (File attachment : attachments) {
				part = new MimeBodyPart();
				// attachFile names the part after the file, so the receiver sees its plain file
				// name, such as listing.txt.
				part.attachFile(attachment);
				mixed.addBodyPart(part);
			}
			message.setContent(mixed);
		}
		// saveChanges fills the MIME headers, such as Content-Type and Message-ID, before the
		// message is sent or written.
		message.saveChanges();
		return message;
	}

	/**
	 * An .eml file is read as a stored message and its content taken; any other file is taken as
	 * HTML text.
	 */
	private MimeMultipart readContent(File f) throws MessagingException, IOException {
		// The choice rests on the extension alone, with case ignored, so a file named X.EML is
		// parsed as a stored message.
		if (f.getName().toLowerCase().endsWith(".eml")) {
			InputStream in = new FileInputStream(f);
			try {
				MimeMessage stored = new MimeMessage(getSession(), in);
				Object content = stored.getContent();
				// A multipart body is reused as it is. Any other body is wrapped in a new
				// multipart under its own Content-Type, so callers always get a multipart.
				if (content instanceof MimeMultipart)
					return (MimeMultipart) content;
				MimeMultipart multipart = new MimeMultipart();
				MimeBodyPart part = new MimeBodyPart();
				part.setContent(content, stored.getContentType());
				multipart.addBodyPart(part);
				return multipart;
			} finally {
				in.close();
			}
		}
		// Other files are read as UTF-8. A missing or unreadable file makes readString return
		// null, which is turned here into an IOException naming the path.
		String text = IOEssentials.readString(f);
		if (text == null)
			throw new IOException("Unable to read " + f.getPath());
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart part = new MimeBodyPart();
		part.setContent(text, "text/html; charset=UTF-8");
		multipart.addBodyPart(part);
		return multipart;
	}
}
