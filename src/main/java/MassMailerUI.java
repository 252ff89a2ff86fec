/*
 * Builds a Swing window for composing one HTML message and sending a personalised copy of it over
 * SMTP to every collected recipient. Menu handlers and text-field key listeners write straight
 * into the shared fields (server settings, htmlText, images, attachments, recipients), and these
 * are saved to and loaded from a key=value config file. The message is written from menu items
 * that append HTML to htmlText, or is replaced by an imported EML/HTML file. Recipients come from
 * vCard files, vCard folders or manual entry. send() copies the settings into the Emailer and
 * starts a SwingWorker that confirms, checks the sender's licence tier and optionally sends a test
 * copy. The worker then loops over the recipients, and a property listener reports the result when
 * it finishes.
 */
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.objects.StayOpenCheckBoxMenuItemUI;
import info.meltanix.core.toolkit.AESEncryptor;
import info.meltanix.emailer.Emailer;
import info.meltanix.vcard.VcardToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MassMailerUI {

	/**
	 * Its selected state becomes sendToAllAddresses, which decides whether every address on a
	 * vCard is added or only the first usable one.
	 */
	private JCheckBoxMenuItem sendToAllBox;
	/**
	 * The three labels below also show counts, such as "Photos (2)", and are reset to their bare
	 * text by the clear actions.
	 */
	private JLabel lblAttachmentlar;
	private JLabel lblResimler;
	private JLabel lblAlclar;

	private JFrame mainFrame;
	private JScrollPane scrollPane;
	private JTextArea recipientsArea = new JTextArea();
	private JTextArea attachmentsArea = new JTextArea();
	/**
	 * The HTML body that getMultipart wraps and personalises. It is kept equal to messageArea's
	 * text by a document listener, and holds the file path instead when content is imported.
	 */
	private String htmlText = "";
	/**
	 * One Emailer shared by preview and send. Its settings are copied in from the fields just
	 * before each use, not when they are edited.
	 */
	private Emailer emailer = new Emailer();
	private JTextArea messageArea = new JTextArea();
	/**
	 * Order matters: the image at index i is referenced in the HTML as cid:image_(i+1) and gets
	 * that Content-ID in getMultipart.
	 */
	private List<File> images = new ArrayList<>();
	private List<File> attachments = new ArrayList<>();
	private JRadioButton unencryptedButton = new JRadioButton("Unencrypted");
	private JRadioButton sslButton = new JRadioButton("SSL");
	private JRadioButton starttlsButton = new JRadioButton("STARTTLS");
	private ButtonGroup protocol = new ButtonGroup();
	/**
	 * Written by the background worker and read by the DONE listener. Only the last failure's
	 * message survives in errorM.
	 */
	private boolean error = false;
	private String errorM = "";
	
	// Entries are stored as "name - address"; contains() matches on the address part, which
	// follows the last " - " since a name may hold one.
	private List<String> recipients = new ArrayList<String>() {

		private static final long serialVersionUID = 1117602635552985626L;

		@Override
		public boolean contains(Object s) {
			for (int i = 0; i < this.size(); i++) {

				// The lookahead splits only at the last " - ", so "Ann - Marie - ADDR" gives "Ann
				// - Marie" and "ADDR".
				String[] tmp = this.get(i).split(" - (?!.* - )");
				if (tmp != null && tmp[1].equals(s)) {
					return true;
				}

			}
			return false;
		}

	};
	/**
	 * Becomes true once the bulk loop starts. send() refuses to start another run while it is set,
	 * and the DONE listener uses it to decide whether to report a result.
	 */
	private boolean sending = false;
	/**
	 * When non-null, the chosen EML/HTML file is sent in place of the composed HTML, images and
	 * placeholders.
	 */
	private File importFile = null;

	private String messageTitle = "Message Subject";

	private int port = 465;
	private String host = "smtp.example.com";
	private String from = "example_newsletter@example.com";
	private String password = "Example";
	private String username = "example_newsletter@example.com";
	private String sendername = "Example Newsletter Service";
	private String recipientlocale = "en";
	/**
	 * Defaults here are overwritten by readSettings whenever the config file exists.
	 */
	private boolean sendToAllAddresses = true;
	private boolean requestFeedback = false;
	private boolean sendTestMessage = true;
	/**
	 * An indeterminate bar that is shown during sending and folder imports; its 0..100 range is
	 * not used for progress.
	 */
	private final JProgressBar progress = new JProgressBar(0, 100);
	private JLabel lblNewLabel;

	/**
	 * Held so that a new send can cancel the previous worker, and so that the DONE listener can
	 * call get() on it.
	 */
	private SwingWorker<Void, Void> worker;
	private JMenu mnAyarlar;
	private JPanel panel_1;
	private JPanel panel_11;
	private JLabel lblNewLabel_1;
	private JTextField portField;
	private JPanel panel_2;
	private JLabel lblHost;
	private JTextField hostField;
	private JPanel panel_3;
	private JPanel panel_5;
	private JPanel panel_6;
	private JLabel lblFrom;
	private JTextField fromField;
	private JTextField senderNameField;
	private JTextField userNameField;
	private JTextField passwordField;
	private JCheckBoxMenuItem requestFeedbackBox;
	private JCheckBoxMenuItem sendTestMessageBox;
	/**
	 * The Edit menu is kept as a field because importing content disables it and the clear/new
	 * actions enable it again.
	 */
	JMenu mnMesaj = new JMenu("Edit");
	JTextArea photosArea = new JTextArea();
	private JTextField txtReady;
	private boolean mergeDuplicates = true;
	private JCheckBoxMenuItem mergeDuplicatesBox;
	private JTextField messageTitleField;
	private JTextField recipientLocaleField;
	/**
	 * Temporary download targets for the three licence lists. Each is deleted right after it is
	 * read, and again on exit and on window close.
	 */
	private File fB=IOEssentials.getRandomTempFile(),fE=IOEssentials.getRandomTempFile(),fS=IOEssentials.getRandomTempFile();
	/**
	 * Maximum number of recipients the bulk loop may reach. It is 0 when the sender is in no list,
	 * which blocks bulk sending.
	 */
	private int recipientQuota = 0;
	/**
	 * When true, the constructor hides the server, port, protocol, username, password and sender
	 * panels, so the saved values are used unchanged.
	 */
	private static boolean restrictedUse = false;
	private JSeparator separator_2;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// All Swing setup runs on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Any preview file left in the working directory is removed when the JVM exits.
				new File("MassMailer_Preview.eml").deleteOnExit();
				try {
					// If the system look and feel cannot be set, the default one is kept silently.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
				}

				try {
					MassMailerUI window = new MassMailerUI();
					window.mainFrame.setLocationRelativeTo(null);
					window.mainFrame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Create the application.
	 */
	public MassMailerUI() {
		
		// initialize must come before readSettings, because refreshSettingsUI writes into the text
		// fields and boxes that initialize creates.
		initialize();
		fB.deleteOnExit();
		fE.deleteOnExit();
		fS.deleteOnExit();
		readSettings();
		// Turns on the Emailer's debug output for every send and preview.
		emailer.setDebug(true);
		if(restrictedUse){
			this.panel_1.setVisible(false);
			this.panel_11.setVisible(false);
			this.panel_2.setVisible(false);
			this.panel_5.setVisible(false);
			this.panel_6.setVisible(false);
			this.panel_3.setVisible(false);
			this.separator_2.setVisible(false);
		}

	}

	/**
	 * Sets the SMTP protocol from the radio buttons and clears the error flag. It then cancels any
	 * earlier worker and runs a new one that does the confirm, licence, test-send and bulk-send
	 * steps in turn.
	 */
	private void initWorker() {
		emailer.setProtocol(this.getSelectedProtocol());

		error = false;
		if (worker != null) {
			worker.cancel(true);
		}
		worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {

				// The first YES is reused as returnval below: with no test message, it alone lets
				// the bulk loop run.
				int returnval = JOptionPane.showConfirmDialog(mainFrame, StringEssentials.multiLine("Do you confirm sending of this message?", 40), "Send Mail", JOptionPane.YES_NO_OPTION);
				if (returnval != JOptionPane.YES_OPTION) {
					return null;
				}
				
				// Stops before any download or send when IOEssentials reports no connection.
				if(!IOEssentials.gotInternetConnection()){
					JOptionPane.showMessageDialog(mainFrame, "No internet connection!");
					return null;
				}
				
				// Determine the recipient quota from the licence lists
				if(recipients.size()>0){
					IOEssentials.download(fB, IOEssentials.toURL("https://licenses.mailtool.example/Enterprise.txt"));
					IOEssentials.download(fE, IOEssentials.toURL("https://licenses.mailtool.example/Extended.txt"));
					IOEssentials.download(fS, IOEssentials.toURL("https://licenses.mailtool.example/Standard.txt"));
					
					String sB = IOEssentials.readString(fB);
					// Each temp file is deleted as soon as its text is read, so the lists are not
					// left on disk.
					fB.delete();
					String sE = IOEssentials.readString(fE);
					fE.delete();
					String sS = IOEssentials.readString(fS);
					fS.delete();
					// Reset before matching, so a sender that is in no list gets quota 0.
					recipientQuota = 0;
					// A null read means a download failed, and this is reported to the user as a
					// lost connection.
					if(sB ==null||sE ==null||sS ==null){
						JOptionPane.showMessageDialog(mainFrame, "No internet connection!");
						return null;
					}
					String[] lines = StringEssentials.splitLines(sB);
					
					// Each line is trimmed and stripped of control characters and blanks before
					// being compared with the sender address. The first list gives an unlimited
					// quota.
					for(String line:lines){
						if(StringEssentials.removeBlanks(StringEssentials.removeControlCharacters(line.trim())).equals(from)){
							recipientQuota = Integer.MAX_VALUE;
							break;
						}
					}
					// The second list is only checked if the first had no match, and gives 500.
					if(recipientQuota==0){
					lines = StringEssentials.splitLines(sE);
					for(String line:lines){
						if(StringEssentials.removeBlanks(StringEssentials.removeControlCharacters(line.trim())).equals(from)){
							recipientQuota = 500;
							break;
						}
					}
					}
					// The third list gives 50 and is checked last. So a sender in several lists
					// gets the highest tier it appears in.
					if(recipientQuota==0){
					lines = StringEssentials.splitLines(sS);
					for(String line:lines){
						if(StringEssentials.removeBlanks(StringEssentials.removeControlCharacters(line.trim())).equals(from)){
							recipientQuota = 50;
							break;
						}
					}
					}
				}
				// The test copy goes to the sender's own address, and the sender name fills the
				// name placeholders.
				if(sendTestMessage){
					txtReady.setText("Status: Sending test message...");
					try {
					if (importFile == null) {
						emailer.send(from, messageTitle, getMultipart(sendername), null);
					} else {
						emailer.send(from, messageTitle, importFile, sendername);
					}
					} catch (Exception e) {
						error = true;
						errorM = e.getMessage();
						System.err.println(errorM);
					}
					txtReady.setText("Status: Ready");
					// With no recipients, or after a failed test, the run ends here: a success
					// message is shown, or an error is shown and the worker returns. A successful
					// test with no recipients falls through, but the loop below then runs zero
					// times.
					if(recipients.size()==0 || error){
						if (!error) {
							JOptionPane.showMessageDialog(mainFrame, "Message has been sent.");
						} else {
							JOptionPane.showMessageDialog(mainFrame, StringEssentials.multiLine("Unable to send message! " + errorM, 40));
							return null;
						}
					
					}else{
					// A NO to this second question ends the run through the else branch below.
					returnval = JOptionPane.showConfirmDialog(mainFrame, StringEssentials.multiLine("Test message has been delivered to your account. Do you wish to send this message to all recipients?", 40), "Send Mail", JOptionPane.YES_NO_OPTION);
					}				
				}
				
				if (returnval == JOptionPane.YES_OPTION) {
					
					// When over quota, the user may go on with a partial send. The loop below then
					// stops at the quota.
					if ((recipientQuota > 0 && recipients.size() > recipientQuota)) {
						int v = JOptionPane.showConfirmDialog(mainFrame, StringEssentials.multiLine("License of e-mail address " +from + " is limited to " + recipientQuota + " addresses. Some of the recipients will not receive the message. Do you want to continue anyway?", 40), "Send Mail", JOptionPane.YES_NO_OPTION);
						if(v==JOptionPane.NO_OPTION)
						return null;
					}else if (recipientQuota == 0) {
						
						if(recipients.size()>0){
						int v = JOptionPane.showConfirmDialog(mainFrame, StringEssentials.multiLine("E-mail address " +from + " does NOT have a Mass Mailer license; only test messages can be sent. Would you like to buy a license now?", 40), "Send Mail", JOptionPane.YES_NO_OPTION);
						if(v==JOptionPane.YES_OPTION){
							try{
								Desktop.getDesktop().browse(new URI("https://store.mailtool.example/enterprise"));
							}catch(Exception x){}
						}return null;}
					}
					
					// Bound: with quota 50 and 120 recipients, only indexes 0..49 are sent.
					// recipients.size() is read on every pass, so clearing the list through File
					// -> New ends the loop early.
					for (int i = 0; i < Math.min(recipientQuota,recipients.size()); i++) {
						sending = true;
						String[] tmp = recipients.get(i).split(" - (?!.* - )");
						// The counter shows the total recipient count, so with a quota it reads,
						// for example, "(50/120)" at the last send.
						txtReady.setText("Status: Sending to " + tmp[0] + "... (" + (i + 1) + "/" + recipients.size() + ")");
						try {
							if (importFile == null) {
								// Each recipient gets their own multipart, so the placeholders are
								// replaced with that recipient's name.
								emailer.send(tmp[1], messageTitle, getMultipart(tmp[0]), null);
							} else {
								emailer.send(tmp[1], messageTitle, importFile, tmp[0]);
							}
						} catch (Exception e) {
							error = true;
							errorM = e.getMessage();
							System.err.println(errorM);
						}
					}
				} else {
					return null;
				}
				return null;
			}

		};

		worker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent pcEvt) {
				// On DONE the wait cursor and progress bar are removed, whether the worker
				// returned normally, was cancelled or threw.
				if (pcEvt.getNewValue() == SwingWorker.StateValue.DONE) {
					mainFrame.setCursor(Cursor.getDefaultCursor());
					progress.setVisible(false);
					try {
						// Called only to finish the worker's result; any exception, including one
						// for cancellation, is ignored here.
						worker.get();
					} catch (Exception e) {
					}
					// A report is only shown if the bulk loop started. An empty list at this point
					// means it was cleared during sending, so the run is reported as interrupted.
					if (sending) {
						if (recipients.size() != 0) {
							// Priority of messages: quota overflow first, then the last error,
							// then full success.
							JOptionPane.showMessageDialog(mainFrame, (recipients.size()>recipientQuota?"Recipient limit exceeded! Message was not sent to all recipients." : (error ? StringEssentials.multiLine("Unable to send message! " + errorM, 40) : "Message has been sent to all recipients.")));
						} else {
							JOptionPane.showMessageDialog(mainFrame, StringEssentials.multiLine("Process interrupted on request. Message was NOT delivered to all recipient!", 40));
						}

					}
					sending = false;
					txtReady.setText("Status: Ready");

				} else if (pcEvt.getNewValue() == SwingWorker.StateValue.STARTED) {
					mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					progress.setVisible(true);
				}
			}
		});

		// The STARTED event from execute shows the wait cursor and progress bar through the
		// listener above.
		worker.execute();

	}

	/**
	 * Loads settings from MassMailer.config in the working directory, if it exists, and then
	 * always copies the fields into the settings widgets. The password is stored encrypted and is
	 * decrypted here.
	 */
	private void readSettings() {
		File f = new File("MassMailer.config");
		if (f.exists()) {
			from = IOEssentials.fetchValue(f, "from=").trim();
			sendername = IOEssentials.fetchValue(f, "senderName=").trim();
			host = IOEssentials.fetchValue(f, "host=").trim();
			// The port value must parse as an integer; unlike the protocol below, it has no
			// fallback.
			port = Integer.parseInt(IOEssentials.fetchValue(f, "port=").trim());
			username = IOEssentials.fetchValue(f, "userName=").trim();
			password = encryptor(IOEssentials.fetchValue(f, "password=").trim(),false);
			messageTitle = IOEssentials.fetchValue(f, "messageTitle=").trim();
			recipientlocale = IOEssentials.fetchValue(f, "recipientLocale=").trim();
			requestFeedback = Boolean.parseBoolean(IOEssentials.fetchValue(f, "requestFeedback=").trim());
			sendTestMessage = Boolean.parseBoolean(IOEssentials.fetchValue(f, "sendTestMessage=").trim());
			mergeDuplicates = Boolean.parseBoolean(IOEssentials.fetchValue(f, "mergeDuplicates=").trim());
			sendToAllAddresses = Boolean.parseBoolean(IOEssentials.fetchValue(f, "sendToAllAddresses=").trim());
		// The protocol index follows the order the buttons were added to the group: 0 is
		// unencrypted, 1 is SSL, and any other value is STARTTLS. A missing or unreadable value
		// stays 0.
		int index = 0;
		try{
			
			index = Integer.parseInt(IOEssentials.fetchValue(f, "protocol=").trim());
			
		}catch(Exception e){}
		if(index == 0)
			protocol.setSelected(unencryptedButton.getModel(), true);
		else if(index == 1)
			protocol.setSelected(sslButton.getModel(), true);
		else
			protocol.setSelected(starttlsButton.getModel(), true);
		}

		refreshSettingsUI();
	}

	/**
	 * Pushes the current field values into the text fields and check boxes, so the settings menu
	 * matches what readSettings loaded.
	 */
	private void refreshSettingsUI() {
		fromField.setText(from);
		senderNameField.setText(sendername);
		hostField.setText(host);
		portField.setText(String.valueOf(port));
		userNameField.setText(username);
		passwordField.setText(password);
		messageTitleField.setText(messageTitle);
		sendToAllBox.setSelected(sendToAllAddresses);
		requestFeedbackBox.setSelected(requestFeedback);
		sendTestMessageBox.setSelected(sendTestMessage);
		mergeDuplicatesBox.setSelected(mergeDuplicates);
		recipientLocaleField.setText(recipientlocale);
	}

	/**
	 * Saves all settings as newline-separated key=value lines, using the same keys readSettings
	 * looks up. The password is encrypted with encryptor and the protocol is stored as its button
	 * index.
	 */
	private void writeSettings() {

		IOEssentials.write("from=" + from + "\nsenderName=" + sendername + "\nhost=" + host + "\nport=" + port + "\nprotocol="+getSelectedProtocolIndex()+"\nuserName=" + username + "\npassword=" + encryptor(password,true) + "\nmessageTitle=" + messageTitle + "\nrecipientLocale=" + recipientlocale + "\nrequestFeedback=" + requestFeedback + "\nsendTestMessage=" + sendTestMessage + "\nmergeDuplicates=" + mergeDuplicates + "\nsendToAllAddresses=" + sendToAllAddresses, new File("MassMailer.config"));
	}

	/**
	 * Walks the button group in insertion order and returns the position of the selected button,
	 * or 0 if none is selected.
	 */
	private int getSelectedProtocolIndex() {
		Enumeration<AbstractButton> enu = protocol.getElements();
		int index=0;
		while (enu.hasMoreElements()) {
		    AbstractButton ab = enu.nextElement();
		    if (ab.isSelected())
		        return index;
		index++;	
		}
		return 0;
	}
	
	/**
	 * Maps the button index to the Emailer protocol: 0 is SMTP, 1 is SMTPS and anything else is
	 * TLS.
	 */
	private Emailer.Protocol getSelectedProtocol() {
		int index = getSelectedProtocolIndex();
		
		if(index == 0)
			return Emailer.Protocol.SMTP;
		else if(index == 1)
			return Emailer.Protocol.SMTPS;
		else
			return Emailer.Protocol.TLS;
	}

/**
 * Encrypts (en true) or decrypts a string with AESEncryptor. Both directions build the same salt
 * bytes and iteration count from the fixed pass phrase, so a value written by writeSettings can be
 * read back by readSettings.
 */
private String encryptor(String st,boolean en){
	String pw = "CONFIG_ENCRYPTION_PASSWORD";
	int len = pw.length();
	String x = "";
	try{
		if(en)
	    x = new String(AESEncryptor.encode(new byte[]{(byte) (-1*(len%3)),(byte) (-1*(len%6)),(byte) (-1*(len%9)),(byte) (-1*(len%128)),(byte) (len%127),(byte) (len%9),(byte) (len%6),(byte) (len%5)}, (pw.codePointAt(len-1) + len +pw.codePointAt(0)), pw, st.getBytes("UTF-8")));
		else{
			try{
			// Decrypts and decodes the result as UTF-8. If decryption fails, a fixed placeholder
			// is returned instead of throwing.
			x = new String(AESEncryptor.decode(new byte[]{(byte) (-1*(len%3)),(byte) (-1*(len%6)),(byte) (-1*(len%9)),(byte) (-1*(len%128)),(byte) (len%127),(byte) (len%9),(byte) (len%6),(byte) (len%5)}, (pw.codePointAt(len-1) + len +pw.codePointAt(0)), pw, st),"UTF-8");
			}catch(Exception e){x= "password";}
		}
	}catch(Exception e){}
	return x;
	
}
	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		mainFrame = new JFrame();
		// Settings are written and temp files removed when the window starts closing, before
		// EXIT_ON_CLOSE ends the JVM.
		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				writeSettings();
				fB.delete();
				fE.delete();
				fS.delete();
			}
		});
		mainFrame.setMinimumSize(new Dimension(480, 480));
		mainFrame.setTitle("Mass Mailer: Personalized Bulk Emails");
		mainFrame.setBounds(100, 100, 570, 570);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JMenuBar menuBar = new JMenuBar();
		mainFrame.setJMenuBar(menuBar);

		JMenu mnGenel = new JMenu(" File");
		// Both this action listener and the focus listener below read every settings field back
		// into the state. This catches edits that the per-field key listeners did not record, such
		// as a paste.
		mnGenel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					port = Integer.parseInt(portField.getText().trim());
				} catch (NumberFormatException x) {}
				host = hostField.getText().trim();
				from = fromField.getText().trim();
				sendername = senderNameField.getText().trim();
				username = userNameField.getText().trim();
				password = passwordField.getText().trim();
				messageTitle = messageTitleField.getText().trim();
				recipientlocale = recipientLocaleField.getText().trim();
			}
		});
		// A failed port parse keeps the previous port.
		mnGenel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				try {
					port = Integer.parseInt(portField.getText().trim());
				} catch (NumberFormatException x) {}
				host = hostField.getText().trim();
				from = fromField.getText().trim();
				sendername = senderNameField.getText().trim();
				username = userNameField.getText().trim();
				password = passwordField.getText().trim();
				messageTitle = messageTitleField.getText().trim();
				recipientlocale = recipientLocaleField.getText().trim();
			}
		});
		mnGenel.addFocusListener(new FocusListener() {
			// Returning true from the dispatcher stops further dispatch, so Alt key events are
			// swallowed while the File menu has focus. The dispatcher is added on focus gain and
			// removed on focus loss.
			private final KeyEventDispatcher altDisabler = new KeyEventDispatcher() {
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ALT) {
						return true;
					}
					return false;
				}
			};
			
			@Override
			public void focusGained(FocusEvent e) {
				
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(altDisabler);
			}

			@Override
			public void focusLost(FocusEvent e) {
				
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(altDisabler);
			}
		});

		menuBar.add(mnGenel);
		JSeparator separator_1 = new JSeparator();

		// "New" resets the message, images, attachments, recipients and import state, and enables
		// editing again. Since the send loop rereads the recipient count, this also stops a
		// running send.
		JMenuItem mntmTemizle = new JMenuItem("New");
		mnGenel.add(mntmTemizle);
		mntmTemizle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				htmlText = "";
				attachments.clear();
				images.clear();
				messageArea.setText("");
				attachmentsArea.setText("");
				recipientsArea.setText("");
				photosArea.setText("");
				recipients.clear();
				importFile = null;
				photosArea.setEnabled(true);
				mnMesaj.setEnabled(true);
				messageArea.setEnabled(true);
				lblAlclar.setText("Recipients");
				lblAttachmentlar.setText("Attachments");
				lblResimler.setText("Photos");
				txtReady.setText("Status: Fresh");
			}
		});

		JMenuItem mntmGnder = new JMenuItem("Send");
		mntmGnder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send();
			}
		});

		JMenu mnAlcEkle = new JMenu("Add Recipient");
		mnGenel.add(mnAlcEkle);

		JMenuItem mntmTopluVcfDosyas = new JMenuItem("from File");
		mntmTopluVcfDosyas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addVcfFile();
			}
		});
		mnAlcEkle.add(mntmTopluVcfDosyas);

		JMenuItem mntmvcfDosyalarnIeren = new JMenuItem("from Folder");
		mntmvcfDosyalarnIeren.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addVcfFolder();
			}
		});
		mnAlcEkle.add(mntmvcfDosyalarnIeren);

		JMenuItem mntmEmailAdresi = new JMenuItem("Custom");
		mntmEmailAdresi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addExtraPerson();
			}
		});

		// All three document events copy the whole text, so htmlText always equals the text area,
		// including manual edits.
		messageArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent arg0) {
				htmlText = messageArea.getText();
			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				htmlText = messageArea.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent arg0) {
				htmlText = messageArea.getText();
			}
		});

		mnAlcEkle.add(mntmEmailAdresi);

		JMenuItem mntmDosyaEkle = new JMenuItem("Add Attachment");
		mnGenel.add(mntmDosyaEkle);
		mntmDosyaEkle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAttachmentDialog();
			}
		});

		mnGenel.add(mntmGnder);
		mnGenel.add(separator_1);

		mnAyarlar = new JMenu("Settings");
		mnGenel.add(mnAyarlar);

		// Each settings row is a BorderLayout panel: a bold label on the west, the field in the
		// centre, and 5-pixel struts above and below.
		panel_1 = new JPanel();

		panel_1.setLayout(new BorderLayout(0, 0));

		lblNewLabel_1 = new JLabel(" SMTP Mail Server Port: ");
		lblNewLabel_1.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_1.add(lblNewLabel_1, BorderLayout.WEST);

		portField = new JTextField();
		// AltKeyDisabler consumes Alt key events on this field; the second listener stores the
		// value on every key release.
		portField.addKeyListener(new AltKeyDisabler());
		portField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				try {
					// Text that is not a number leaves the last valid port in place.
					port = Integer.parseInt(portField.getText().trim());
				} catch (NumberFormatException x) {}
			}
		});
		panel_1.add(portField, BorderLayout.CENTER);
		portField.setColumns(10);

		Component verticalStrut_10 = Box.createVerticalStrut(5);
		panel_1.add(verticalStrut_10, BorderLayout.NORTH);

		Component verticalStrut_11 = Box.createVerticalStrut(5);
		panel_1.add(verticalStrut_11, BorderLayout.SOUTH);

		panel_2 = new JPanel();

		panel_2.setLayout(new BorderLayout(0, 0));

		lblHost = new JLabel(" SMTP Mail Server Address: ");
		lblHost.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_2.add(lblHost, BorderLayout.WEST);

		hostField = new JTextField();
		hostField.addKeyListener(new AltKeyDisabler());
		hostField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				host = hostField.getText().trim();
			}
		});
		hostField.setColumns(10);

		panel_2.add(hostField, BorderLayout.CENTER);

		Component verticalStrut_8 = Box.createVerticalStrut(5);
		panel_2.add(verticalStrut_8, BorderLayout.NORTH);

		Component verticalStrut_9 = Box.createVerticalStrut(5);
		panel_2.add(verticalStrut_9, BorderLayout.SOUTH);

		panel_3 = new JPanel();

		panel_3.setLayout(new BorderLayout(0, 0));

		lblFrom = new JLabel(" Sender Address (from): ");
		lblFrom.setHorizontalAlignment(SwingConstants.CENTER);
		lblFrom.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_3.add(lblFrom, BorderLayout.WEST);

		fromField = new JTextField();
		fromField.addKeyListener(new AltKeyDisabler());
		fromField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				from = fromField.getText().trim();
			}
		});
		fromField.setColumns(10);

		panel_3.add(fromField, BorderLayout.CENTER);

		Component verticalStrut_6 = Box.createVerticalStrut(5);
		panel_3.add(verticalStrut_6, BorderLayout.NORTH);

		Component verticalStrut_7 = Box.createVerticalStrut(5);
		panel_3.add(verticalStrut_7, BorderLayout.SOUTH);

		JPanel panel_4 = new JPanel();
		// The order in which panels are added here sets their order in the Settings menu, not the
		// order in which they are built.
		mnAyarlar.add(panel_2);
		mnAyarlar.add(panel_1);
		
		panel_11 = new JPanel();
		mnAyarlar.add(panel_11);
		panel_11.setLayout(new BorderLayout(0, 0));
		
		JLabel lblSmtpProtocol = new JLabel(" SMTP Protocol: ");
		lblSmtpProtocol.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_11.add(lblSmtpProtocol, BorderLayout.WEST);
		
		JPanel panel_9 = new JPanel();
		panel_11.add(panel_9, BorderLayout.CENTER);
		
		
		
		// Adding to the group makes the three buttons mutually exclusive. The add order defines
		// the indexes used in the config file.
		protocol.add(unencryptedButton);
		protocol.add(sslButton);
		protocol.add(starttlsButton);
		
		unencryptedButton.setSelected(true);
		panel_9.add(unencryptedButton);
		panel_9.add(sslButton);
		panel_9.add(starttlsButton);

		panel_4.setLayout(new BorderLayout(0, 0));

		JLabel lblSenderName = new JLabel(" Sender Label (name): ");
		lblSenderName.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_4.add(lblSenderName, BorderLayout.WEST);

		senderNameField = new JTextField();
		senderNameField.addKeyListener(new AltKeyDisabler());
		senderNameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				sendername = senderNameField.getText().trim();
			}
		});
		senderNameField.setColumns(10);

		panel_4.add(senderNameField, BorderLayout.CENTER);

		Component verticalStrut_4 = Box.createVerticalStrut(5);
		panel_4.add(verticalStrut_4, BorderLayout.NORTH);

		Component verticalStrut_5 = Box.createVerticalStrut(5);
		panel_4.add(verticalStrut_5, BorderLayout.SOUTH);

		panel_5 = new JPanel();

		panel_5.setLayout(new BorderLayout(0, 0));

		JLabel lblUsername = new JLabel(" Username: ");
		lblUsername.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_5.add(lblUsername, BorderLayout.WEST);

		userNameField = new JTextField();
		userNameField.addKeyListener(new AltKeyDisabler());
		userNameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				username = userNameField.getText().trim();
			}
		});
		userNameField.setColumns(10);

		panel_5.add(userNameField, BorderLayout.CENTER);

		Component verticalStrut = Box.createVerticalStrut(5);
		panel_5.add(verticalStrut, BorderLayout.SOUTH);

		Component verticalStrut_1 = Box.createVerticalStrut(5);
		panel_5.add(verticalStrut_1, BorderLayout.NORTH);

		panel_6 = new JPanel();

		panel_6.setLayout(new BorderLayout(0, 0));

		JLabel lblPassword = new JLabel(" Password: ");
		lblPassword.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_6.add(lblPassword, BorderLayout.WEST);

		mnAyarlar.add(panel_5);
		mnAyarlar.add(panel_6);
		mnAyarlar.add(panel_3);
		
		separator_2 = new JSeparator();
		mnAyarlar.add(separator_2);
		mnAyarlar.add(panel_4);

		// A JPasswordField is used to mask input. getText is still used to read it, so the
		// password is held as a plain String.
		passwordField = new JPasswordField();
		passwordField.addKeyListener(new AltKeyDisabler());
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				password = passwordField.getText().trim();
			}
		});
		passwordField.setColumns(10);

		panel_6.add(passwordField, BorderLayout.CENTER);

		Component verticalStrut_2 = Box.createVerticalStrut(5);
		panel_6.add(verticalStrut_2, BorderLayout.NORTH);

		Component verticalStrut_3 = Box.createVerticalStrut(5);
		panel_6.add(verticalStrut_3, BorderLayout.SOUTH);

		requestFeedbackBox = new JCheckBoxMenuItem("       Request Feedback from Recipients");
		requestFeedbackBox.setUI(new StayOpenCheckBoxMenuItemUI());
		requestFeedbackBox.setHorizontalAlignment(SwingConstants.CENTER);
		requestFeedbackBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				requestFeedback = requestFeedbackBox.isSelected();
			}
		});

		JPanel panel_7 = new JPanel();

		panel_7.setLayout(new BorderLayout(0, 0));

		JLabel lblMessageTitle = new JLabel(" Message Title: ");
		lblMessageTitle.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_7.add(lblMessageTitle, BorderLayout.WEST);

		messageTitleField = new JTextField();
		messageTitleField.addKeyListener(new AltKeyDisabler());
		messageTitleField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				messageTitle = messageTitleField.getText().trim();
			}
		});
		messageTitleField.setColumns(10);

		panel_7.add(messageTitleField, BorderLayout.CENTER);

		Component verticalStrut_12 = Box.createVerticalStrut(5);
		panel_7.add(verticalStrut_12, BorderLayout.NORTH);

		Component verticalStrut_13 = Box.createVerticalStrut(5);
		panel_7.add(verticalStrut_13, BorderLayout.SOUTH);

		JPanel panel_8 = new JPanel();
		mnAyarlar.add(panel_8);

		mnAyarlar.add(panel_7);
		
				mergeDuplicatesBox = new JCheckBoxMenuItem("            Merge Duplicate Addresses   ");
				mergeDuplicatesBox.setUI(new StayOpenCheckBoxMenuItemUI());
				mergeDuplicatesBox.setHorizontalAlignment(SwingConstants.CENTER);
				mergeDuplicatesBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						mergeDuplicates = mergeDuplicatesBox.isSelected();
					}
				});
		mnAyarlar.add(mergeDuplicatesBox);
		
				sendTestMessageBox = new JCheckBoxMenuItem("     Send Test Message");
				sendTestMessageBox.setUI(new StayOpenCheckBoxMenuItemUI());
				sendTestMessageBox.setHorizontalAlignment(SwingConstants.CENTER);
				sendTestMessageBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						sendTestMessage = sendTestMessageBox.isSelected();
					}
				});
						
						sendToAllBox = new JCheckBoxMenuItem("           Send to All Addresses of Recipients   ");
						sendToAllBox.setUI(new StayOpenCheckBoxMenuItemUI());
						sendToAllBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								sendToAllAddresses = sendToAllBox.isSelected();
							}
						});
						// This default is replaced by the config value in refreshSettingsUI.
						sendToAllBox.setSelected(true);
						sendToAllBox.setHorizontalAlignment(SwingConstants.CENTER);
				mnAyarlar.add(sendToAllBox);
		mnAyarlar.add(sendTestMessageBox);
		mnAyarlar.add(requestFeedbackBox);

		panel_8.setLayout(new BorderLayout(0, 0));

		JLabel lblRecipientLocale = new JLabel(" Recipient Locale: ");
		lblRecipientLocale.setFont(new Font("Segoe UI", Font.BOLD, 14));
		panel_8.add(lblRecipientLocale, BorderLayout.WEST);

		recipientLocaleField = new JTextField();
		recipientLocaleField.addKeyListener(new AltKeyDisabler());
		recipientLocaleField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				recipientlocale = recipientLocaleField.getText().trim();
			}
		});
		recipientLocaleField.setText("en");
		recipientLocaleField.setColumns(10);

		panel_8.add(recipientLocaleField, BorderLayout.CENTER);

		Component verticalStrut_14 = Box.createVerticalStrut(5);
		panel_8.add(verticalStrut_14, BorderLayout.NORTH);

		Component verticalStrut_15 = Box.createVerticalStrut(5);
		panel_8.add(verticalStrut_15, BorderLayout.SOUTH);

		// An empty, disabled menu used only as a spacer between File and Edit.
		JMenu mnNewMenu = new JMenu("");
		mnNewMenu.setEnabled(false);
		menuBar.add(mnNewMenu);

		menuBar.add(mnMesaj);

		JMenu mnYaz = new JMenu("Add Text");
		mnMesaj.add(mnYaz);

		JMenuItem mntmSatrAral = new JMenuItem("Line Break");
		mntmSatrAral.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Appends to htmlText and then rewrites the text area. The document listener then
				// sets htmlText to the same text.
				htmlText += "</BR>";
				messageArea.setText(htmlText);
			}
		});

		JMenuItem mntmNewMenuItem_2 = new JMenuItem("Paragraph");
		mntmNewMenuItem_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addTextDialog();
			}
		});
		mnYaz.add(mntmNewMenuItem_2);

		JMenuItem mntmAlcIsmi = new JMenuItem("_RECIPIENT-NAME_");
		mnYaz.add(mntmAlcIsmi);
		mntmAlcIsmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// These placeholders are replaced per recipient in getMultipart: NAME with the
				// full name, FNAME with the first word and LNAME with the last word.
				htmlText += "_RECIPIENT-NAME_";
				messageArea.setText(htmlText);
			}
		});
		
		JMenuItem mntmrecipientfname = new JMenuItem("_RECIPIENT-FNAME_");
		mntmrecipientfname.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				htmlText += "_RECIPIENT-FNAME_";
				messageArea.setText(htmlText);
			}
		});
		mnYaz.add(mntmrecipientfname);
		
		JMenuItem mntmrecipientlname = new JMenuItem("_RECIPIENT-LNAME_");
		mntmrecipientlname.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				htmlText += "_RECIPIENT-LNAME_";
				messageArea.setText(htmlText);
			}
		});
		mnYaz.add(mntmrecipientlname);
		mnYaz.add(mntmSatrAral);

		JMenuItem mntmResim = new JMenuItem("Add Photo");
		mntmResim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addImageDialog();
			}
		});
		mnMesaj.add(mntmResim);

		JMenuItem mntmNewMenuItem = new JMenuItem("Import Contents (EML)");
		mntmNewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				importContent("EML");
			}
		});
		JSeparator separator = new JSeparator();
		mnMesaj.add(separator);
		mnMesaj.add(mntmNewMenuItem);

		JMenuItem mntmImportContentshtml = new JMenuItem("Import Contents (HTML)");
		mntmImportContentshtml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				importContent("HTML");
			}
		});
		mnMesaj.add(mntmImportContentshtml);

		// A menu that opens a web page in the default browser. Both a mouse click and the menu
		// action trigger it, and browse errors are ignored.
		JMenu mnNewMenu_1 = new JMenu(" mailtool.example");
		mnNewMenu_1.setFocusable(false);
		mnNewMenu_1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				try{
					Desktop.getDesktop().browse(new URI("http://apps.mailtool.example"));
				}catch(Exception e){}
			}
		});
		mnNewMenu_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try{
					Desktop.getDesktop().browse(new URI("http://apps.mailtool.example"));
				}catch(Exception e){}
			}
		});
		
		// Glue pushes the next menu to the right end of the bar.
		Component horizontalGlue = Box.createHorizontalGlue();
		menuBar.add(horizontalGlue);
		mnNewMenu_1.setFont(new Font("Segoe UI", Font.BOLD | Font.ITALIC, 12));
		mnNewMenu_1.setForeground(new Color(153, 17, 119));
		menuBar.add(mnNewMenu_1);
		JPanel panel = new JPanel();

		mainFrame.getContentPane().add(panel, BorderLayout.CENTER);

		SpringLayout sl_panel = new SpringLayout();
		sl_panel.putConstraint(SpringLayout.EAST, messageArea, -10, SpringLayout.EAST, panel);
		panel.setLayout(sl_panel);

		// This scroll pane shows the photo path list; the message area sits in scrollPane_3 below.
		scrollPane = new JScrollPane(photosArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Vertical layout is fixed by offsets from the top of the panel (62, 173, 240, 273, 340,
		// 370). Only the recipients pane stretches to the bottom edge.
		sl_panel.putConstraint(SpringLayout.NORTH, scrollPane, 173, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.WEST, scrollPane, 10, SpringLayout.WEST, panel);
		sl_panel.putConstraint(SpringLayout.EAST, scrollPane, -10, SpringLayout.EAST, panel);
		sl_panel.putConstraint(SpringLayout.WEST, messageArea, 10, SpringLayout.WEST, scrollPane);
		panel.add(scrollPane);

		lblNewLabel = new JLabel("Output");
		sl_panel.putConstraint(SpringLayout.WEST, lblNewLabel, 0, SpringLayout.WEST, scrollPane);
		sl_panel.putConstraint(SpringLayout.NORTH, messageArea, 6, SpringLayout.SOUTH, lblNewLabel);
		sl_panel.putConstraint(SpringLayout.SOUTH, messageArea, 27, SpringLayout.SOUTH, lblNewLabel);
		lblNewLabel.setFont(new Font("Segoe UI", Font.BOLD, 12));
		panel.add(lblNewLabel);

		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setFont(UIManager.getFont("CheckBoxMenuItem.font"));

		lblAttachmentlar = new JLabel("Attachments");
		sl_panel.putConstraint(SpringLayout.SOUTH, scrollPane, -6, SpringLayout.NORTH, lblAttachmentlar);
		sl_panel.putConstraint(SpringLayout.NORTH, lblAttachmentlar, 240, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.WEST, lblAttachmentlar, 10, SpringLayout.WEST, panel);

		lblAttachmentlar.setFont(new Font("Segoe UI", Font.BOLD, 12));
		panel.add(lblAttachmentlar);

		JScrollPane scrollPane_1 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sl_panel.putConstraint(SpringLayout.SOUTH, lblAttachmentlar, -6, SpringLayout.NORTH, scrollPane_1);
		sl_panel.putConstraint(SpringLayout.NORTH, scrollPane_1, 273, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.WEST, scrollPane_1, 10, SpringLayout.WEST, panel);
		sl_panel.putConstraint(SpringLayout.EAST, scrollPane_1, -10, SpringLayout.EAST, panel);
		panel.add(scrollPane_1);

		attachmentsArea.setEditable(false);
		attachmentsArea.setFont(UIManager.getFont("CheckBoxMenuItem.font"));
		scrollPane_1.setViewportView(attachmentsArea);

		lblAlclar = new JLabel("Recipients");
		sl_panel.putConstraint(SpringLayout.NORTH, lblAlclar, 340, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.SOUTH, scrollPane_1, -6, SpringLayout.NORTH, lblAlclar);
		sl_panel.putConstraint(SpringLayout.WEST, lblAlclar, 10, SpringLayout.WEST, panel);
		lblAlclar.setFont(new Font("Segoe UI", Font.BOLD, 12));
		panel.add(lblAlclar);

		JScrollPane scrollPane_2 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sl_panel.putConstraint(SpringLayout.SOUTH, lblAlclar, -6, SpringLayout.NORTH, scrollPane_2);
		sl_panel.putConstraint(SpringLayout.NORTH, scrollPane_2, 370, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.SOUTH, scrollPane_2, -6, SpringLayout.SOUTH, panel);
		sl_panel.putConstraint(SpringLayout.WEST, scrollPane_2, 10, SpringLayout.WEST, panel);
		sl_panel.putConstraint(SpringLayout.EAST, scrollPane_2, -10, SpringLayout.EAST, panel);
		panel.add(scrollPane_2);

		recipientsArea.setEditable(false);
		recipientsArea.setFont(UIManager.getFont("CheckBoxMenuItem.font"));
		scrollPane_2.setViewportView(recipientsArea);

		lblResimler = new JLabel("Photos");
		sl_panel.putConstraint(SpringLayout.EAST, lblNewLabel, 2, SpringLayout.EAST, lblResimler);
		sl_panel.putConstraint(SpringLayout.WEST, lblResimler, 0, SpringLayout.WEST, scrollPane);
		sl_panel.putConstraint(SpringLayout.SOUTH, lblResimler, -6, SpringLayout.NORTH, scrollPane);
		lblResimler.setFont(new Font("Segoe UI", Font.BOLD, 12));
		panel.add(lblResimler);

		JScrollPane scrollPane_3 = new JScrollPane();
		sl_panel.putConstraint(SpringLayout.SOUTH, lblNewLabel, -6, SpringLayout.NORTH, scrollPane_3);
		sl_panel.putConstraint(SpringLayout.NORTH, scrollPane_3, 62, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.SOUTH, scrollPane_3, -6, SpringLayout.NORTH, lblResimler);
		sl_panel.putConstraint(SpringLayout.WEST, scrollPane_3, 10, SpringLayout.WEST, panel);
		sl_panel.putConstraint(SpringLayout.EAST, scrollPane_3, -10, SpringLayout.EAST, panel);
		panel.add(scrollPane_3);

		photosArea.setWrapStyleWord(true);
		photosArea.setLineWrap(true);
		photosArea.setFont(UIManager.getFont("CheckBoxMenuItem.font"));
		photosArea.setEditable(false);

		scrollPane_3.setViewportView(messageArea);

		JButton btnNewButton = new JButton("Preview");
		sl_panel.putConstraint(SpringLayout.WEST, btnNewButton, -118, SpringLayout.EAST, panel);
		sl_panel.putConstraint(SpringLayout.EAST, btnNewButton, 0, SpringLayout.EAST, scrollPane);
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		// Preview copies the current settings into the Emailer exactly as send() does, then
		// previews with the sender name in place of a recipient name.
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				emailer.setPort(port);
				emailer.setHost(host);
				emailer.setFrom(from);
				emailer.setPassword(password);
				emailer.setUsername(username);
				emailer.setSenderName(sendername);
				emailer.setRequestFeedback(requestFeedback);
				emailer.setAttachments(attachments.toArray(new File[0]));
				try {
					if (importFile == null) {
						emailer.preview(from, messageTitle, getMultipart(sendername), null);
					} else {
						emailer.preview(from, messageTitle, importFile, sendername);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(mainFrame, StringEssentials.multiLine("Unable to preview message! " + e.getMessage(), 40));
				}
			}
		});
		panel.add(btnNewButton);

		txtReady = new JTextField();
		txtReady.setFocusable(false);
		txtReady.setRequestFocusEnabled(false);
		txtReady.setForeground(Color.WHITE);
		txtReady.setBackground(Color.DARK_GRAY);
		sl_panel.putConstraint(SpringLayout.NORTH, btnNewButton, 4, SpringLayout.SOUTH, txtReady);
		sl_panel.putConstraint(SpringLayout.NORTH, lblNewLabel, 7, SpringLayout.SOUTH, txtReady);
		sl_panel.putConstraint(SpringLayout.WEST, txtReady, 10, SpringLayout.WEST, panel);
		sl_panel.putConstraint(SpringLayout.EAST, txtReady, -10, SpringLayout.EAST, panel);
		sl_panel.putConstraint(SpringLayout.NORTH, txtReady, 10, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.SOUTH, txtReady, 33, SpringLayout.NORTH, panel);
		txtReady.setText("Status: Fresh");
		txtReady.setHorizontalAlignment(SwingConstants.CENTER);
		txtReady.setFont(new Font("Tahoma", Font.BOLD, 14));
		txtReady.setEditable(false);
		panel.add(txtReady);
		txtReady.setColumns(10);

		// This Clear button empties only the recipient list and its display.
		JButton btnClear = new JButton("Clear");
		sl_panel.putConstraint(SpringLayout.NORTH, btnClear, 3, SpringLayout.NORTH, lblAlclar);
		sl_panel.putConstraint(SpringLayout.WEST, btnClear, 6, SpringLayout.EAST, lblAlclar);
		btnClear.setPreferredSize(new Dimension(63, 20));
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recipientsArea.setText("");
				recipients.clear();
				lblAlclar.setText("Recipients");
				txtReady.setText("Status: Fresh");
			}
		});
		
		btnClear.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(btnClear);
		
		// This Clear button resets the message, attachments, photos and import state, but keeps
		// the recipients.
		JButton button = new JButton("Clear");
		button.setFocusable(false);
		sl_panel.putConstraint(SpringLayout.NORTH, button, -2, SpringLayout.NORTH, lblNewLabel);
		sl_panel.putConstraint(SpringLayout.WEST, button, 6, SpringLayout.EAST, lblNewLabel);
		button.setPreferredSize(new Dimension(63, 20));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				htmlText = "";
				attachments.clear();
				images.clear();
				messageArea.setText("");
				attachmentsArea.setText("");
				photosArea.setText("");
				importFile = null;
				photosArea.setEnabled(true);
				mnMesaj.setEnabled(true);
				messageArea.setEnabled(true);
				lblAttachmentlar.setText("Attachments");
				lblResimler.setText("Photos");
				txtReady.setText("Status: Fresh");
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panel.add(button);
		JButton button_1 = new JButton("Clear");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes each image tag that addImageDialog inserted, so with two images it
				// removes cid:image_1 and cid:image_2 before the list is emptied.
				for (int i = 0; i < images.size(); i++) {
					htmlText = htmlText.replace("<img src=\"cid:image_" + (i + 1) + "\">", "");
				}
				messageArea.setText(htmlText);
				images.clear();
				photosArea.setText("");
				lblResimler.setText("Photos");
			}
		});
		sl_panel.putConstraint(SpringLayout.NORTH, button_1, -1, SpringLayout.NORTH, lblResimler);
		sl_panel.putConstraint(SpringLayout.WEST, button_1, 6, SpringLayout.EAST, lblResimler);
		button_1.setPreferredSize(new Dimension(63, 20));
		button_1.setFont(new Font("Tahoma", Font.PLAIN, 11));
		button_1.setFocusable(false);
		panel.add(button_1);

		JButton button_2 = new JButton("Clear");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Attachments are copied into the Emailer only at preview or send time, so
				// clearing the list here is enough.
				attachments.clear();
				attachmentsArea.setText("");
				lblAttachmentlar.setText("Attachments");
			}
		});
		sl_panel.putConstraint(SpringLayout.NORTH, button_2, 4, SpringLayout.NORTH, lblAttachmentlar);
		sl_panel.putConstraint(SpringLayout.WEST, button_2, 6, SpringLayout.EAST, lblAttachmentlar);
		button_2.setPreferredSize(new Dimension(63, 20));
		button_2.setFont(new Font("Tahoma", Font.PLAIN, 11));
		button_2.setFocusable(false);
		panel.add(button_2);

		// Painted with the text "Sending..." and shown only while work is running. It is added at
		// index 0 so it appears above the status field it overlaps.
		progress.setForeground(new Color(255, 99, 71));
		progress.setIndeterminate(true);
		progress.setValue(0);
		progress.setPreferredSize(new Dimension(300, 20));
		progress.setBounds(278, 12, 260, 20);
		progress.setVisible(false);
		progress.setString("Sending...");
		progress.setStringPainted(true);
		sl_panel.putConstraint(SpringLayout.NORTH, progress, 12, SpringLayout.NORTH, panel);
		sl_panel.putConstraint(SpringLayout.WEST, progress, 278, SpringLayout.WEST, panel);
		sl_panel.putConstraint(SpringLayout.EAST, progress, -12, SpringLayout.EAST, panel);
		panel.add(progress, 0);

	}

	/**
	 * Lets the user choose an EML or HTML file, with the filter picked by type. The chosen file
	 * replaces the composed body: its path is shown in the locked message area, and sends use the
	 * file overload of Emailer.
	 */
	private void importContent(String type) {
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		if (type.equals("EML"))
			fc.setFileFilter(new EMLFilter());
		else
			fc.setFileFilter(new HTMLFilter());
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle("Import from File");
		fc.setApproveButtonText("Select");
		int returnVal = fc.showOpenDialog(mainFrame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			importFile = fc.getSelectedFile();
			// htmlText also takes the path, because the message area's document listener would set
			// it to the same text anyway.
			htmlText = importFile.getPath();
			messageArea.setText(importFile.getPath());
			messageArea.setEnabled(false);
			photosArea.setEnabled(false);
			mnMesaj.setEnabled(false);
			// "Ready" needs content plus either recipients or a test send. The same check appears
			// after each content addition below.
			if(recipients.size()>0||sendTestMessage)
			txtReady.setText("Status: Ready");
		}
	}

	/**
	 * Asks for paragraph text along with a size and style controls, and appends it to htmlText as
	 * a <p> element with the chosen tags nested inside.
	 */
	private void addTextDialog() {
		String message = "Enter Paragraph Text";
		JCheckBox checkboxB = new JCheckBox("Bold");

		JCheckBox checkboxU = new JCheckBox("Underline");

		JCheckBox checkboxI = new JCheckBox("Italic");
		
		JCheckBox checkboxS = new JCheckBox("Strikethrough");

		JComboBox<String> combo = new JComboBox<String>(new String[] { "Text Size: Normal", "Text Size: +1", "Text Size: +2", "Text Size: +3","Text Size: -1","Text Size: -2"});

		Object[] params = { combo, checkboxB, checkboxI, checkboxU, checkboxS, message };

		String s = JOptionPane.showInputDialog(mainFrame, params, "Add Paragraph", JOptionPane.PLAIN_MESSAGE);

		if (s != null && s.trim().length() > 0) {
			// Combo index to heading level: +1 gives H3, +2 gives H2, +3 gives H1, -1 gives H4 and
			// -2 gives H5. "Normal" (index 0) adds no heading tag.
			int font = 0;

			if (combo.getSelectedIndex() == 1) {
				font = 3;
			} else if (combo.getSelectedIndex() == 2) {
				font = 2;
			} else if (combo.getSelectedIndex() == 3) {
				font = 1;
			}else if(combo.getSelectedIndex()==4){
				font =4;
			}else if(combo.getSelectedIndex()==5){
				font =5;
			}
			// Tags close in reverse order of opening. For example, bold with "+2" gives
			// <p><H2><b>text</b></H2></p>, with the text passed through
			// StringEssentials.toHTMLString first.
			htmlText += "<p>" + (((font > 0) ? "<H" + font + ">" : "")) + ((checkboxB.isSelected() ? "<b>" : ""))+ ((checkboxI.isSelected() ? "<i>" : "")) + ((checkboxU.isSelected() ? "<u>" : ""))+ ((checkboxS.isSelected() ? "<s>" : "")) + StringEssentials.toHTMLString(s) + ((checkboxS.isSelected() ? "</s>" : ""))+ ((checkboxU.isSelected() ? "</u>" : "")) + ((checkboxI.isSelected() ? "</i>" : "")) + ((checkboxB.isSelected() ? "</b>" : "")) + ((font > 0 ? "</H" + font + ">" : "")) + "</p>";
			messageArea.setText(htmlText);
			if(recipients.size()>0||sendTestMessage)
			txtReady.setText("Status: Ready");
		}

	}

	/**
	 * Adds one image file and appends a matching cid reference to the HTML.
	 */
	private void addImageDialog() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.addChoosableFileFilter(new ImageFilter());
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new ImageFilter());
		fc.setAccessory(new ImagePreview(fc));
		int returnVal = fc.showOpenDialog(mainFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			images.add(fc.getSelectedFile());
			// Because the reference uses the size after adding, the first image is cid:image_1,
			// matching the i+1 Content-ID in getMultipart.
			htmlText += "<img src=\"cid:image_" + (images.size()) + "\">";

			messageArea.setText(htmlText);
			photosArea.setText(photosArea.getText() + images.get(images.size() - 1).getPath() + "\n");
			lblResimler.setText("Photos (" + images.size() + ")");
			if(recipients.size()>0||sendTestMessage)
			txtReady.setText("Status: Ready");
		}
	}

	/**
	 * Adds any single file as an attachment and lists its path. Files are not read until the
	 * message is built.
	 */
	private void addAttachmentDialog() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = fc.showOpenDialog(mainFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			attachments.add(fc.getSelectedFile());
			attachmentsArea.setText(attachmentsArea.getText() + fc.getSelectedFile().getPath() + "\n");
			lblAttachmentlar.setText("Attachments (" + attachments.size() + ")");
			if(recipients.size()>0||sendTestMessage)
			txtReady.setText("Status: Ready");
		}
	}

	/**
	 * Imports every vCard that VcardToolkit finds in the chosen folder. The work runs on a new
	 * thread so the window can show the wait cursor and progress bar. The name and address rules
	 * are the same as in addVcfFile.
	 */
	private void addVcfFolder() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle("Add Recipient (from Folder)");
		fc.setApproveButtonText("Select");
		int returnVal = fc.showOpenDialog(mainFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			progress.setVisible(true);
			new Thread(new Runnable() {
				public void run() {
					StringBuilder sb = new StringBuilder();
					// The new entries are appended to the text already displayed, so the whole
					// list is sorted again below.
					sb.append(recipientsArea.getText());
					List<VCard> cards = VcardToolkit.getVCards(fc.getSelectedFile());
					for (VCard card : cards) {
						FormattedName fn = card.getFormattedName();
						String name = null;
						if (fn != null)
							name = fn.getValue();
						if (name == null || name.length() < 3) {
							StructuredName sn = card.getStructuredName();
							if (sn != null) {
								String temp = ((sn.getGiven() != null ? sn.getGiven() : "") + " " + (sn.getFamily() != null ? sn.getFamily() : ""));
								if ((name == null) || (temp.length() > name.length())) {
									name = temp;
								}
							}
						}
						if (name == null)
							name = "recipient";
						int count = 0;
						for (Email email : card.getEmails()) {
							if (!sendToAllAddresses && count > 0)
								break;
							if (email.getValue() == null || email.getValue().trim().equals(""))
								continue;
							if (mergeDuplicates && recipients.contains(email.getValue().trim()))
								if (sendToAllAddresses) {
									continue;
								} else {
									break;
								}
							recipients.add(name + " - " + email.getValue().trim());
							sb.append(recipients.get(recipients.size() - 1) + "\n");
							count++;
						}
					}
					Collator coll = Collator.getInstance(new Locale(recipientlocale));
					coll.setStrength(Collator.TERTIARY);
					List<String> sorted = Arrays.asList(sb.toString().split("\n"));
					Collections.sort(sorted, coll);
					recipientsArea.setText(StringEssentials.glue(sorted, "\n") + "\n");
					lblAlclar.setText("Recipients (" + recipients.size() + ")");
					if(messageArea.getText().trim().length()>0)
						txtReady.setText("Status: Ready");
					mainFrame.setCursor(Cursor.getDefaultCursor());
					progress.setVisible(false);
				}
			}).start();

		}
	}

	/**
	 * Parses all vCards in one file and adds one or more "name - address" entries per card. The
	 * display is then rebuilt as a sorted list.
	 */
	private void addVcfFile() {
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new VcardFilter());
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle("Add Recipient (from File)");
		fc.setApproveButtonText("Select");
		int returnVal = fc.showOpenDialog(mainFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			StringBuilder sb = new StringBuilder();
			sb.append(recipientsArea.getText());
			List<VCard> cards = Ezvcard.parse(IOEssentials.readString(fc.getSelectedFile())).all();
			for (VCard card : cards) {
				FormattedName fn = card.getFormattedName();
				String name = null;
				if (fn != null)
					name = fn.getValue();
				// A formatted name shorter than 3 characters is replaced by "given family" from
				// the structured name when that is longer. For example, "Al" becomes "Alan Kay". A
				// missing part becomes an empty string, so a given name alone keeps a trailing
				// space.
				if (name == null || name.length() < 3) {
					StructuredName sn = card.getStructuredName();
					if (sn != null) {
						String temp = ((sn.getGiven() != null ? sn.getGiven() : "") + " " + (sn.getFamily() != null ? sn.getFamily() : ""));
						if ((name == null) || (temp.length() > name.length())) {
							name = temp;
						}
					}
				}
				// Cards with no usable name get the generic name "recipient".
				if (name == null)
					name = "recipient";
				int count = 0;
				// count only grows for added addresses. So when not sending to all addresses, the
				// first non-blank address is used and blank ones are skipped without counting.
				for (Email email : card.getEmails()) {
					if (!sendToAllAddresses && count > 0)
						break;
					if (email.getValue() == null || email.getValue().trim().equals(""))
						continue;
					// When merging duplicates, a repeated address is skipped if all addresses are
					// wanted. In first-address mode the card stops there, so it adds nothing if
					// its first usable address is a repeat.
					if (mergeDuplicates && recipients.contains(email.getValue().trim()))
						if (sendToAllAddresses) {
							continue;
						} else {
							break;
						}
					recipients.add(name + " - " + email.getValue().trim());
					sb.append(recipients.get(recipients.size() - 1) + "\n");
					count++;
				}
			}
			// Sorting uses the recipient-locale collator at TERTIARY strength, so case and accent
			// differences still order entries. Only the display is sorted; the recipients list
			// keeps the send order.
			Collator coll = Collator.getInstance(new Locale(recipientlocale));
			coll.setStrength(Collator.TERTIARY);
			List<String> sorted = Arrays.asList(sb.toString().split("\n"));
			Collections.sort(sorted, coll);
			recipientsArea.setText(StringEssentials.glue(sorted, "\n") + "\n");
			lblAlclar.setText("Recipients (" + recipients.size() + ")");
			if(messageArea.getText().trim().length()>0)
				txtReady.setText("Status: Ready");
		}
	}

	/**
	 * Asks for a name and then an address, and appends one entry. Cancelling or leaving either one
	 * blank adds nothing, and a repeated address is dropped without notice when merging is on.
	 */
	private void addExtraPerson() {
		String s = JOptionPane.showInputDialog(mainFrame, "Enter Recipient Name", "Add Recipient (Custom)", JOptionPane.PLAIN_MESSAGE);
		if (s != null && s.trim().length() > 0) {
			s = s.trim();
			String x = JOptionPane.showInputDialog(mainFrame, "Enter Recipient E-mail", "Add Recipient (Custom)", JOptionPane.PLAIN_MESSAGE);
			if (x != null && x.trim().length() > 0) {
				x = x.trim();
				if (mergeDuplicates && recipients.contains(x)) {
					return;
				}
				recipients.add(s + " - " + x);
				// Appended to the end of the display without sorting again, unlike the vCard
				// imports.
				recipientsArea.setText(recipientsArea.getText() + recipients.get(recipients.size() - 1) + "\n");
				lblAlclar.setText("Recipients (" + recipients.size() + ")");
				if(messageArea.getText().trim().length()>0)
					txtReady.setText("Status: Ready");
			}
		}
	}

	/**
	 * Refuses to start while a bulk send is running. Otherwise it copies the current settings and
	 * attachment list into the shared Emailer before initWorker begins the send.
	 */
	private void send() {
		if (sending) {
			JOptionPane.showMessageDialog(mainFrame, StringEssentials.multiLine("A message is already being sent. If you wish to cancel the ongoing operation, press File -> New", 40));
			return;
		}
		emailer.setPort(port);
		emailer.setHost(host);
		emailer.setFrom(from);
		emailer.setPassword(password);
		emailer.setUsername(username);
		emailer.setSenderName(sendername);
		emailer.setRequestFeedback(requestFeedback);
		emailer.setAttachments(attachments.toArray(new File[0]));
		initWorker();
	}

	/**
	 * Builds a multipart/related message: an HTML part with this name's placeholders filled in,
	 * followed by one part per image with the Content-ID its cid reference points to.
	 */
	private MimeMultipart getMultipart(String name) throws MessagingException {
		MimeMultipart multipart = new MimeMultipart("related");

		BodyPart messageBodyPart = new MimeBodyPart();
		String htmlTxt = htmlText;
		// With a null or empty name, the placeholders are left in the text.
		if (name != null && name.length() > 0){
			
			// FNAME takes the first element and LNAME the last element of
			// StringEssentials.splitWords(name), so a one-word name fills both with the same word.
			String[] parts = StringEssentials.splitWords(name);
			
			htmlTxt = htmlTxt.replace("_RECIPIENT-NAME_", name);
			htmlTxt = htmlTxt.replace("_RECIPIENT-FNAME_", parts[0]);
			htmlTxt = htmlTxt.replace("_RECIPIENT-LNAME_", parts[parts.length-1]);}
		// The style sets heading weight to normal, so the H1-H5 tags from addTextDialog change
		// only the text size.
		messageBodyPart.setContent("<html><style type=text/css> <!-- h1,h2,h3,h4,h5,h6 {font-weight:normal}--></style>" + htmlTxt + "</html>", "text/html; charset=UTF-8");
		messageBodyPart.setHeader("Content-Type", "text/html; charset=UTF-8");

		multipart.addBodyPart(messageBodyPart);

		for (int i = 0; i < images.size(); i++) {
			messageBodyPart = new MimeBodyPart();
			DataSource fds = new FileDataSource(images.get(i));

			messageBodyPart.setDataHandler(new DataHandler(fds));
			// The angle-bracketed ID "image_(i+1)" matches the cid:image_(i+1) reference that
			// addImageDialog inserted for this list index.
			messageBodyPart.setHeader("Content-ID", "<image_" + (i + 1) + ">");

			multipart.addBodyPart(messageBodyPart);

		}

		return multipart;

	}

	/**
	 * Added as a key listener to the settings text fields, where it consumes Alt key events in
	 * each callback.
	 */
	private class AltKeyDisabler implements KeyListener {

		@Override
		public void keyTyped(KeyEvent arg0) {
			if (arg0.getKeyCode() == KeyEvent.VK_ALT) {
				arg0.consume();
			}
		}

		@Override
		public void keyPressed(KeyEvent arg0) {
			if (arg0.getKeyCode() == KeyEvent.VK_ALT) {
				arg0.consume();
			}
		}

		@Override
		public void keyReleased(KeyEvent arg0) {
			if (arg0.getKeyCode() == KeyEvent.VK_ALT) {
				arg0.consume();
			}
		}

	}

}
