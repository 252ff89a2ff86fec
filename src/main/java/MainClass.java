/*
 * Builds an HTML email body with two inline images read from res, and in main parses a vCard
 * contact file and configures an Emailer with SMTP settings and a PDF attachment. getMultipart is
 * not called from main; it takes the recipient name to personalize the text.
 */
import ezvcard.Ezvcard;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.emailer.Emailer;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MainClass {

	
	public static MimeMultipart getMultipart(String name) throws MessagingException{
		// The related subtype groups the HTML with the images it references, so cid: links in the
		// HTML resolve to the parts whose Content-ID matches.
		MimeMultipart multipart = new MimeMultipart("related");

	    // first part  (the html)
	    BodyPart messageBodyPart = new MimeBodyPart();
	    // Every ___ in res/Message is replaced by name before toHTMLString, so name "Ana" turns
	    // "Dear ___" into "Dear Ana"; the footer goes through unchanged.
	    String htmlText = "<img src=\"cid:image\">"+
	    		"<H3>"+StringEssentials.toHTMLString(
	    				IOEssentials.readString(new File("res/Message")).replace("___", name)
	    				)
	    		+"</H3><br />"+
	    		"<img src=\"cid:image2\">"
	    		+"<br /><H5>"+StringEssentials.toHTMLString(
	    				IOEssentials.readString(new File("res/Footer"))
	    				)+"</H5>";
	    messageBodyPart.setContent(htmlText, "text/html; charset=UTF-8");
	    multipart.addBodyPart(messageBodyPart);

	    // second part (the image)
	    messageBodyPart = new MimeBodyPart();
	    DataSource fds = new FileDataSource("res/resm1.jpg");

	    messageBodyPart.setDataHandler(new DataHandler(fds));
	    // The angle brackets are part of the Content-ID header; cid:image in the HTML refers to
	    // this value without them.
	    messageBodyPart.setHeader("Content-ID", "<image>");

	    // add it
	    multipart.addBodyPart(messageBodyPart);
	    
	  
	    // third part (the image)
	    messageBodyPart = new MimeBodyPart();
	    fds = new FileDataSource("res/resm2.jpg");

	    messageBodyPart.setDataHandler(new DataHandler(fds));
	    messageBodyPart.setHeader("Content-ID", "<image2>");

	    // add it
	    multipart.addBodyPart(messageBodyPart);
	    
	    
	    return multipart;
	}
	
	
	public static void main(String[] args) throws MessagingException{
		
		Ezvcard.parse(IOEssentials.readString(new File("db/Tekne Kontak OGEM TR.vcf"))).all();
		
		Emailer c = new Emailer();
		c.setPort(587);
		c.setHost("203.0.113.10");
		c.setFrom("sender@mailer.example");
		c.setPassword("PASSWORD");
		c.setUsername("sender@mailer.example");
		c.setSenderName("Example Sender");
		c.setSendACopy(false);
		c.setDebug(false);
		c.setRequestFeedback(false);
		
		c.setAttachment(new File("res/Yacht_Listing.pdf"));
	}

}
