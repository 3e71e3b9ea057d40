/*
 * Runs a desktop client for an electronic auction: the user pastes a one-time access link, the
 * frame loads the auction from a web service, shows a live board and sends signed offers.
 * Activation splits the link into a session key and a service address, fetches certificate data,
 * checks the client clock against the server, signs the key and keeps that signature with the user
 * certificate for every later call. The auction type code read from the server picks one of two
 * models and layouts, and the same code routes every refresh, send and undo. Three
 * ScheduledExecution timers serve the session: a countdown to closing, the time since the last
 * refresh, and a trigger that refreshes the board, with a lock keeping two refreshes from running
 * at once. Deactivation stops the timers and drops the client, logger, PIN and model, and it also
 * runs from a shutdown hook. A separate menu action exports signed data about a chosen certificate
 * to an XML file and is refused while a session is active.
 */
import ClientLogging.Logger;

import DebugLogger.Log;

import Signing.Config;
import Signing.IzborSertifikataDialog;
import Signing.OsCheck;
import Signing.PKCS11LibSelection;
import Signing.TrustedCertificatesDialog;
import Signing.X509Cert;
import Signing.pin;
import Signing.signer;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import designNabavka.defaultDesign;

import ess.LicitacijaBase.LicitacijaBase;
import ess.LicitacijaCatalogPrice.LicitacijaCataloguePrice;
import ess.LicitacijaParameterWeight.LicitacijaParameterWeight;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.axis2.AxisFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sun.misc.BASE64Encoder;

import renraRex.WebClientProxyDialog;
import renraRex.wsClientLicitacija;

/**
 * The frame holds one auction session at a time; most of its fields are filled during activation
 * and dropped again on deactivation.
 */
public class Main extends JFrame {

	/**
	 * Shown in the title bar text.
	 */
	String appVersion = "1.0";
	
	private JPanel contentPane;
	private JTextField tfVremeOtvaranja;
	private JTextField tfVremeDoZatvaranja;
	private JTextField tfLinkZaPristup;
	private JTextField tfEmailZaObavestenje;
	private JTextField tfVremeOdOsvezavanja;
	private JCheckBox chkbxPosaljiObavetenje;
	private JButton btnAktivirajLinkZaPristup;
	private JButton btnVratiPoslednjeVrednosti;
	private JButton btnPosaljiNoveVrednosti;
	JLabel lblNazivLicitacije; 

	JScrollPane scrollPane_Parametri;
	JScrollPane scrollPane_Rang;	
	JSplitPane splitRangParametri;
	JScrollPane scrollPane_Artikli;

	/**
	 * Table models whose table components the scroll panes wrap; the rank and parameter tables
	 * serve type 1 auctions, the article table type 2.
	 */
	JTableModel_Rang tableRang = new JTableModel_Rang();
	JTableModel_Parametri tableParametri = new JTableModel_Parametri();
	JTableModel_Artikli tableArtikli = new JTableModel_Artikli();
	private JTextField tfGreskaGeneralno;

	/**
	 * Model of the current auction; null while logged out, and created as the subclass matching
	 * IDTipLicitacije, so the casts in the type-specific methods depend on that code.
	 */
	LicitacijaBase licitacija;
	wsClientLicitacija licitacijaClient;
	/**
	 * Base64 signature of the session key and base64 user certificate joined by ';', passed with
	 * every service call of the session.
	 */
	String otlSignatureAndUserCertB64;
	/**
	 * Countdown to closing, elapsed time since the last refresh, and the refresh trigger; each is
	 * null until first started and is set back to null when stopped.
	 */
	ScheduledExecution timerPreostaloVremeDoZatvaranja;
	ScheduledExecution timerProtekloVremeOdPoslednjegOsvezavanjaTable;
	ScheduledExecution timerZaOkidanjeOsvezavanjaTable;
	String vremePoslednjegOsvezavanjaTable;
	/**
	 * Service path appended to the link's base at login, or to the configured base URL on export.
	 */
	String webSajtISvc = "wsSprovodjenjeLicitacije/Licitacija.svc";
	/**
	 * Session key: the text after the last '/' of the access link.
	 */
	String guidIzOtl="";

	/**
	 * Certificate identifiers sent by the server; the signer gets them, with the timestamp server
	 * values, to sign the session key and offers.
	 */
	String issuer;
	String certificateSN;
	String certificateThumbprint;
	
	signer mySigner;
	String tsUrl;
	String tsCredentials;
	
	Object synchroTabla = new Object();
	/**
	 * Taken by both refresh methods so that a timer tick and a refresh after sending cannot run at
	 * the same time.
	 */
	Lock lock = new ReentrantLock();
	Logger myLogger;
	private JMenuBar menuBar;
	private JMenu mnOpcije;
	private JMenuItem mntmIzveziPodatkeO;
	private JButton btnGreskaDetaljnije;
	JPanel panel_Vremena;
	JPanel panel_Poruka;
	private JPanel panel_VrednostRang;
	private JLabel lblPrvorangirana;
	private JPanel panelPrvorangirana;
	private JLabel lblPonudaPrvorangiranaDaNe;
	private JLabel lblRang;
	private JPanel panelRang;
	private JLabel lblRangVrednost;
	private JLabel lblVrednostPonude;
	private JTextField tfVrednostPonude;
	private JMenu mnPodesavanja;
	private JMenuItem mntmPkcsDatoteka;
	private JMenuItem mntmCaISsl;
	private JMenuItem mntmProxyServer;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the Swing event thread; construction errors are only
		// printed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Main frame = new Main();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public Main() {
		// OS type and working folder go into the shared statics first, since the key bindings, the
		// Linux folder and the context menu below read them.
		StaticAppRefs.Statics.myOStype = OsCheck.getOperatingSystemType();
		StaticAppRefs.Statics.appWorkingFolder = new File("").getAbsolutePath();
		
		if (StaticAppRefs.Statics.myOStype == OsCheck.OSType.MacOS) {
			// Maps Command+C/V/X to copy, paste and cut in the look-and-feel input map shared by
			// text fields, so every JTextField gets these keys.
			InputMap im = (InputMap) UIManager.get("TextField.focusInputMap");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.META_MASK),
			  "copy-to-clipboard");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.Event.META_MASK),
			  "paste-from-clipboard");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, java.awt.Event.META_MASK),
			  "cut-to-clipboard");
		}
		
		if (StaticAppRefs.Statics.myOStype == OsCheck.OSType.Linux) {
        	// On Linux the folder comes from where the code was loaded: for
        	// file:/opt/app/licitacija.jar the jar name and the 'file:' prefix are removed,
        	// leaving /opt/app.
        	CodeSource cs = getClass().getProtectionDomain().getCodeSource();
            StaticAppRefs.Statics.appWorkingFolder = 
            		(cs.getLocation().toString())
            			.replace(File.separatorChar + "licitacija.jar", "").replace("file:", ""); 
		}
		
		defaultDesign.setColours();
		
		// Stored so dialogs and wait cursors elsewhere can be placed on this frame.
		StaticAppRefs.Statics.mainFrame = this;
		setTitle("Servis elektronske licitacije - Verzija " + appVersion);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 1034, 560);

		// Background image passed to ImagePanel below; the four logo sizes let the platform pick
		// the icon that fits.
		URL url = getClass().getResource("pozadina_ponudjac5.png");
		
		ArrayList<Image> images = new ArrayList<Image>();
		
        URL urlIcon16 = getClass().getResource("logo16.png");
        URL urlIcon32 = getClass().getResource("logo32.png");
        URL urlIcon64 = getClass().getResource("logo64.png");
        URL urlIcon128 = getClass().getResource("logo128.png");
        
        images.add(new ImageIcon(urlIcon16).getImage());
        images.add(new ImageIcon(urlIcon32).getImage());
        images.add(new ImageIcon(urlIcon64).getImage());
        images.add(new ImageIcon(urlIcon128).getImage());
        
        setIconImages(images);
		
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		mnOpcije = new JMenu("Opcije");
		menuBar.add(mnOpcije);


		mntmIzveziPodatkeO = new JMenuItem("Izvezi podatke o sertifikatu");
		mnOpcije.add(mntmIzveziPodatkeO);
		
		mnPodesavanja = new JMenu("Podešavanja");
		menuBar.add(mnPodesavanja);
		
		mntmPkcsDatoteka = new JMenuItem("PKCS#11 datoteka");
		mnPodesavanja.add(mntmPkcsDatoteka);
		
		mntmCaISsl = new JMenuItem("CA i SSL Sertifikati");
		mnPodesavanja.add(mntmCaISsl);
		
		mntmProxyServer = new JMenuItem("Proxy server");
		mntmProxyServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WebClientProxyDialog tcd = new WebClientProxyDialog();
				tcd.setLocationRelativeTo(StaticAppRefs.Statics.mainFrame);
				tcd.setModal(true);
				tcd.setVisible(true);
			}
		});
		mnPodesavanja.add(mntmProxyServer);
		
		mntmCaISsl.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				
				TrustedCertificatesDialog tcd = new TrustedCertificatesDialog();
				tcd.setLocationRelativeTo(StaticAppRefs.Statics.mainFrame);
				tcd.setModal(true);
				tcd.setVisible(true);
			}
		});
		
		mntmPkcsDatoteka.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				
				IzaberiPKCS11Datoteku();
				
			}
		});
		
		mntmIzveziPodatkeO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				try {
					izvozSertifikata();
				} catch (Exception exc) {
					JOptionPane.showMessageDialog(null, "Greška prilikom izvoza sertifikata: " + exc.getMessage(), "Greška", JOptionPane.INFORMATION_MESSAGE);
				}

			}
		});	
		
		contentPane = new ImagePanel(new ImageIcon(url).getImage());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// Content rows: 1 holds the link, 2 the auction name, 4 to 10 the panels added at login,
		// 12 the e-mail row; column 4 grows with the window.
		contentPane.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.MIN_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(437dlu;default):grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(46dlu;default)"),},
			new RowSpec[] {
				RowSpec.decode("max(23dlu;pref)"),
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("max(18dlu;default)"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("max(18dlu;default)"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("max(18dlu;default)"),
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("176dlu:grow"),
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.MIN_ROWSPEC,}));

		JLabel lblLinkZaPristup = new JLabel("Link za pristup licitaciji:");
		contentPane.add(lblLinkZaPristup, "2, 1, right, center");
		
		tfLinkZaPristup = new JTextField();
		tfLinkZaPristup.setName("link za pristup");
		tfLinkZaPristup.setDragEnabled(true);
		contentPane.add(tfLinkZaPristup, "4, 1, fill, default");
		tfLinkZaPristup.setColumns(10);
		
		btnAktivirajLinkZaPristup = new JButton("Aktiviraj");
		// One button toggles the session: an editable link field means logged out, so a click
		// activates, otherwise it logs out with a message. The wait cursor is reset in finally
		// even when a call throws.
		btnAktivirajLinkZaPristup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					if (tfLinkZaPristup.isEditable())
						AktivirajOneTimeLink();
					else
						DeaktivirajOneTimeLink(false, false);
				} finally {
					StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getDefaultCursor());
				}
			}
		});

		contentPane.add(btnAktivirajLinkZaPristup, "6, 1, center, center");
		
		JPanel panel_NazivLicitacije = new JPanel();
		panel_NazivLicitacije.setOpaque(false);
		panel_NazivLicitacije.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		contentPane.add(panel_NazivLicitacije, "1, 2, 6, 1, fill, fill");
		
		lblNazivLicitacije = new JLabel("Naziv licitacije");
		panel_NazivLicitacije.add(lblNazivLicitacije);
		lblNazivLicitacije.setForeground(Color.LIGHT_GRAY);
		lblNazivLicitacije.setFont(new Font("Tahoma", Font.BOLD, 16));
		
		panel_Vremena = new JPanel();
		panel_Vremena.setOpaque(false);
		panel_Vremena.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		panel_Vremena.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(100dlu;min)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(79dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(75dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(30dlu;default)"),
				ColumnSpec.decode("max(127dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(21dlu;default):grow"),},
			new RowSpec[] {
				FormFactory.MIN_ROWSPEC,}));
		
		JLabel lblVremeOtvaranja = new JLabel("Najavljeno vreme otvaranja:");
		panel_Vremena.add(lblVremeOtvaranja, "2, 1, left, center");
		
		tfVremeOtvaranja = new JTextField();
		tfVremeOtvaranja.setEditable(false);
		panel_Vremena.add(tfVremeOtvaranja, "4, 1, fill, fill");
		tfVremeOtvaranja.setColumns(10);
		
		JLabel lblVremeDoZatvaranja = new JLabel("Vreme do zatvaranja (HH:mm:ss):");
		panel_Vremena.add(lblVremeDoZatvaranja, "6, 1, right, center");
		
		tfVremeDoZatvaranja = new JTextField();
		tfVremeDoZatvaranja.setEditable(false);
		panel_Vremena.add(tfVremeDoZatvaranja, "8, 1, left, fill");
		tfVremeDoZatvaranja.setColumns(10);
		
		JLabel lblVremeOdOsvezavanja = new JLabel("Vreme od osvežavanja (mm:ss):");
		lblVremeOdOsvezavanja.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_Vremena.add(lblVremeOdOsvezavanja, "9, 1, right, center");
		
		tfVremeOdOsvezavanja = new JTextField();
		panel_Vremena.add(tfVremeOdOsvezavanja, "11, 1");
		tfVremeOdOsvezavanja.setEditable(false);
		tfVremeOdOsvezavanja.setColumns(10);

		splitRangParametri = new JSplitPane();
		splitRangParametri.setOpaque(false);
		
		panel_VrednostRang = new JPanel();
		panel_VrednostRang.setOpaque(false);
		panel_VrednostRang.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		panel_VrednostRang.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.MIN_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(79dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(109dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(58dlu;default)"),
				ColumnSpec.decode("max(137dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(53dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(21dlu;default):grow"),},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,}));
		
		lblPrvorangirana = new JLabel("Vaša ponuda je prvorangirana:");
		panel_VrednostRang.add(lblPrvorangirana, "2, 1, left, center");
		
		panelPrvorangirana = new JPanel();
		panelPrvorangirana.setOpaque(false);
		panel_VrednostRang.add(panelPrvorangirana, "4, 1, fill, fill");
		
		lblPonudaPrvorangiranaDaNe = new JLabel("");
		panelPrvorangirana.add(lblPonudaPrvorangiranaDaNe);
		
		lblRang = new JLabel("Rang Vaše ponude je:");
		lblRang.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_VrednostRang.add(lblRang, "6, 1, right, center");
		
		panelRang = new JPanel();
		panelRang.setOpaque(false);
		panel_VrednostRang.add(panelRang, "8, 1, fill, fill");
		
		lblRangVrednost = new JLabel("");
		panelRang.add(lblRangVrednost);
		
		lblVrednostPonude = new JLabel("Vrednost ponude:");
		panel_VrednostRang.add(lblVrednostPonude, "9, 1, right, center");
		
		

		tfVrednostPonude = new JTextField();
		tfVrednostPonude.setEditable(false);
		tfVrednostPonude.setColumns(10);
		panel_VrednostRang.add(tfVrednostPonude, "11, 1, fill, center");
		
		// Both tables sit in transparent scroll panes so the background shows through; the divider
		// starts at 260 pixels and, with resize weight 0, extra width goes to the parameter side.
		scrollPane_Rang = new JScrollPane(tableRang.table);
		scrollPane_Rang.setOpaque(false);
		scrollPane_Rang.getViewport().setOpaque(false);
		
		scrollPane_Parametri = new JScrollPane(tableParametri.table);
		scrollPane_Parametri.setOpaque(false);
		scrollPane_Parametri.getViewport().setOpaque(false);
		
		splitRangParametri.setLeftComponent(scrollPane_Rang);
		splitRangParametri.setRightComponent(scrollPane_Parametri);
		splitRangParametri.setResizeWeight(0d);
		splitRangParametri.setDividerLocation(260); 
		
		
		panel_Poruka = new JPanel();
		panel_Poruka.setOpaque(false);
		panel_Poruka.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		panel_Poruka.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(30dlu;default)"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.MIN_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.MIN_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,}));
		
		JLabel lblGreskaGeneralno = new JLabel();
		lblGreskaGeneralno.setText("Poruka:");
		panel_Poruka.add(lblGreskaGeneralno, "2, 1, 2, 1, fill, center");
		
		tfGreskaGeneralno = new JTextField();
		tfGreskaGeneralno.setEditable(false);
		tfGreskaGeneralno.setForeground(Color.RED);
		panel_Poruka.add(tfGreskaGeneralno, "3, 1, 2, 1, fill, center");
		tfGreskaGeneralno.setColumns(10);
		
		btnVratiPoslednjeVrednosti = new JButton("Postavi prethodne vrednosti");
		btnVratiPoslednjeVrednosti.setEnabled(false);
		// Undoes unsent edits for the current type; the button stays disabled until a session is
		// active.
		btnVratiPoslednjeVrednosti.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					VratiPrethodneVrednosti();
				}
				finally {
					StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		
		btnGreskaDetaljnije = new JButton("Detaljnije");
		btnGreskaDetaljnije.setForeground(Color.RED);
		btnGreskaDetaljnije.setVisible(false);
		panel_Poruka.add(btnGreskaDetaljnije, "6, 1");
		panel_Poruka.add(btnVratiPoslednjeVrednosti, "8, 1, default, center");
		
		btnGreskaDetaljnije.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				PrikaziGreskeDetaljno();
			}
		});
		
		btnPosaljiNoveVrednosti = new JButton("Pošalji nove vrednosti");
		btnPosaljiNoveVrednosti.setEnabled(false);
		// Sends the edited values; on any error the signer is dropped so the next send builds a
		// new one, and the message is shown.
		btnPosaljiNoveVrednosti.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				try {
					StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					PosaljiNoveVrednosti();
				} catch (Exception ex) {
					mySigner = null;
					JOptionPane.showMessageDialog(null, "Greška prilikom slanja nove ponude: " + ex.getMessage(), "Greška", JOptionPane.INFORMATION_MESSAGE);
				}
				finally {
					StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		
		panel_Poruka.add(btnPosaljiNoveVrednosti, "10, 1, default, center");
		
		JPanel panel_Email = new JPanel();
		panel_Email.setOpaque(false);
		contentPane.add(panel_Email, "1, 12, 6, 1, fill, fill");
		panel_Email.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("min:grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.MIN_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("max(131dlu;min)"),
				FormFactory.RELATED_GAP_COLSPEC,},
			new RowSpec[] {
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,}));
		
		chkbxPosaljiObavetenje = new JCheckBox("Pošalji obaveštenje o svakoj promeni na e-mail:");
		chkbxPosaljiObavetenje.setEnabled(false);
		// The checkbox and e-mail field write straight into the current model; with no model the
		// change is ignored.
		chkbxPosaljiObavetenje.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				
				if (licitacija != null)
					licitacija.emailAuditLogZaUcesnika = chkbxPosaljiObavetenje.isSelected();
			}
		});
		panel_Email.add(chkbxPosaljiObavetenje, "4, 2");
		
		tfEmailZaObavestenje = new JTextField();
		tfEmailZaObavestenje.setEnabled(false);
		// All three document events copy the whole field text, so typing, deleting and attribute
		// changes all keep the model in step.
		tfEmailZaObavestenje.getDocument().addDocumentListener(new DocumentListener() {  
            public void removeUpdate(DocumentEvent event) {
                updateLicitacijaCCZaAuditLogUcesnika();
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
                updateLicitacijaCCZaAuditLogUcesnika();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				updateLicitacijaCCZaAuditLogUcesnika();
			}
			
			void updateLicitacijaCCZaAuditLogUcesnika() {
				
				if (licitacija != null)
					licitacija.CCZaAuditLogUcesnika = tfEmailZaObavestenje.getText();
			}
        });
		tfEmailZaObavestenje.setSize(new Dimension(200, 20));
		panel_Email.add(tfEmailZaObavestenje, "6, 2, fill, fill");
		tfEmailZaObavestenje.setColumns(10);
		
		
		// getSize still returns the bounds set above, 1034 x 560, so the minimum becomes 1134 x
		// 710 before pack applies the layout.
		Dimension min = getSize();
		min.height += 150;
		min.width += 100;
		
		getContentPane().setMinimumSize(min);
		setMinimumSize(min);
		pack();
		
		PostaviSrpskiLocale();
				
		PostaviContextMenu();
		
		// Boolean.valueOf is true only for 'true' in any case; any other value, including null,
		// leaves forcePKCS11 false.
		StaticAppRefs.Statics.forcePKCS11 = Boolean.valueOf(Config.VratiVrednostKonfiguracionogElementa("forcePKCS11"));
		
		InicijalizujZatvaranje();
	}

	/**
	 * Opens the modal dialog for choosing the PKCS#11 library; after OK the dialog is hidden and
	 * disposed.
	 */
	void IzaberiPKCS11Datoteku() {
		PKCS11LibSelection dlgPkcs11LibSel = new PKCS11LibSelection();
		dlgPkcs11LibSel.setModal(true);
		dlgPkcs11LibSel.setLocationRelativeTo(this);
		dlgPkcs11LibSel.setVisible(true);
		
		if (dlgPkcs11LibSel.okPressed) {
			dlgPkcs11LibSel.setVisible(false);
			dlgPkcs11LibSel.dispose();		
		}
	}
	
	/**
	 * On JVM exit, releases the signer and logs out silently with zavrsena=true, so the screen
	 * fields are not reset while the process ends.
	 */
	void InicijalizujZatvaranje() {
		
		Runtime.getRuntime().addShutdownHook(new Thread() { 
	        	public void run(){ 
	        		
	        		if (mySigner != null)
	        			mySigner.cleanup();
	        		
	        		DeaktivirajOneTimeLink(true, true);
	        	}
	        }); 
	}
	
	void PostaviContextMenu() {
		
		installContextMenu(this);
	}
	
	/**
	 * Makes the first available locale whose display country reads 'Serbia' the default; display
	 * names follow the current display locale, and when none matches the default is left as it is.
	 */
	void PostaviSrpskiLocale() {
		
		Locale[] allLocale = Locale.getAvailableLocales();
		for (Locale loc : allLocale)
		{
			if (loc.getDisplayCountry().equals("Serbia"))
			{	Locale.setDefault(loc);
				break;
			}
		}		
	}
	
	/**
	 * Ends the session: timers stop, the shared PIN, client and logger are cleared, buttons and
	 * e-mail controls are disabled. With zavrsena true the last values stay on screen and the link
	 * field stays locked with the button reading 'Deaktiviraj', so the next click runs this again
	 * with false and resets everything. silent suppresses the logout message.
	 */
	void DeaktivirajOneTimeLink(boolean zavrsena, Boolean silent) {
		
		ZaustaviTajmerPreostaloVremeDoZatvaranjaLicitacije();
		ZaustaviTajmerZaOkidanjeOsvezavanjaTable();
		ZaustaviTajmerZaProtekloVremeOdOsvezavanjeTable();
		
		pin.PIN = null;
		
		licitacijaClient = null;
		myLogger = null;
		
		if (!zavrsena) 
		{
			tfLinkZaPristup.setEditable(true);
			
			tfVrednostPonude.setText("");
			tfGreskaGeneralno.setText("");
			tfVremeDoZatvaranja.setText("");
			tfVremeOdOsvezavanja.setText("");
			tfVremeOtvaranja.setText("");
			btnAktivirajLinkZaPristup.setText("Aktiviraj");
			lblNazivLicitacije.setText("");
			
			lblPonudaPrvorangiranaDaNe.setText("");
			lblRangVrednost.setText("");
			
			tableParametri.ClearData();
			tableRang.ClearData();
			
			chkbxPosaljiObavetenje.setEnabled(false);
			tfEmailZaObavestenje.setEnabled(false);
		}
		
		btnPosaljiNoveVrednosti.setEnabled(false);
		btnVratiPoslednjeVrednosti.setEnabled(false);
		
		chkbxPosaljiObavetenje.setEnabled(false);
		tfEmailZaObavestenje.setEnabled(false);
		
		// The model goes last, after the timers that read it have been stopped.
		licitacija = null;

		if (!silent) 
		{
			JOptionPane.showMessageDialog(this, "Odjava sa licitacije uspešna.", "", JOptionPane.INFORMATION_MESSAGE);
		}	
	}
	
	/**
	 * Logs in with the link in the field: creates logger and client, loads certificate and auction
	 * data, shows the opening time, starts the countdown and does a first refresh; the send, undo
	 * and e-mail controls are enabled only if the session is still active afterwards. Any other
	 * failure is logged, shown and followed by a full reset with a message.
	 */
	void AktivirajOneTimeLink() {
		
		try {
			
			// For a link a/b/G the key is G and the address is a/b/ plus webSajtISvc; a link
			// without '/' gives the whole text as key and the service path alone as address.
			guidIzOtl = tfLinkZaPristup.getText().substring(tfLinkZaPristup.getText().lastIndexOf('/') + 1, tfLinkZaPristup.getText().length());
			String adresa = tfLinkZaPristup.getText().substring(0, tfLinkZaPristup.getText().lastIndexOf('/') + 1) + webSajtISvc;
			
			try {
				// The logger is keyed by the session key; a failure here is reported as a wrong
				// link.
				myLogger = new Logger(guidIzOtl);
			}
			catch (Exception excep)
			{
				throw new Exception("Proverite da li ste uneli ispravan link za pristup licitaciji.");
			}				
			
			try
			{
				// An AxisFault is shown here, and the form goes back to the logged-out state
				// without a second message.
				KreirajWSklijenta(adresa.trim());
	        }
	        catch (AxisFault e)
			{
				JOptionPane.showMessageDialog(this, e.getMessage(), "", JOptionPane.INFORMATION_MESSAGE);
				e.printStackTrace();
				DeaktivirajOneTimeLink(false, true);
				return;
			}
			
			UcitajUlazniXml();
			
			lblNazivLicitacije.setText(licitacija.NazivLicitacije);
			
			// Formats the announced opening time as dd.MM.yyyy HH:mm from the Date getters: the
			// month is zero-based and the year counts from 1900, hence the +1 and +1900.
			tfVremeOtvaranja.setText(
			    	String.format("%02d", licitacija.NajavljenoVremeOtvaranja.getDate()) + 
			    	"." + String.format("%02d",licitacija.NajavljenoVremeOtvaranja.getMonth() + 1) + 
			    	"." + String.format("%02d", licitacija.NajavljenoVremeOtvaranja.getYear() + 1900) + 
			    	" " + String.format("%02d",licitacija.NajavljenoVremeOtvaranja.getHours()) +
			    	":" + String.format("%02d",licitacija.NajavljenoVremeOtvaranja.getMinutes()));
			
			// The countdown starts from the model's remaining milliseconds; the refresh below then
			// starts the other two timers.
			StartujTajmerPreostaloVremeDoZatvaranjaLicitacije();
			
			OsveziTablu();
			
			// A finished auction has already been logged out by the refresh.
			if (licitacija != null) {
				chkbxPosaljiObavetenje.setEnabled(true);
				tfEmailZaObavestenje.setEnabled(true);
				
				btnPosaljiNoveVrednosti.setEnabled(true);
				btnVratiPoslednjeVrednosti.setEnabled(true);
			}
		} catch (Exception ex) {
			
			try {
				// The inner try keeps a null logger, left when the Logger constructor failed, from
				// stopping the error message.
				myLogger.AppendToLogOrCreateINewIfNotExists("Main:AktivirajOneTimeLink", ex.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Greška u prijavi na licitaiju", JOptionPane.ERROR_MESSAGE);	
			
			DeaktivirajOneTimeLink(false, false);
		}	
	}
	
	/**
	 * Replaces any earlier client; the logger is passed in, so it is created first.
	 */
	void KreirajWSklijenta(String adresa) throws Exception {
		
		licitacijaClient = new wsClientLicitacija(adresa, myLogger);
	}
	
	/**
	 * Loads what a session needs, in order: certificate data and server time, the clock check,
	 * timestamp server data, the signed session key, then the auction parameters and the matching
	 * layout. Only after all of this are the link field locked and the button relabelled, so a
	 * failure leaves them as they were; errors are logged and rethrown.
	 */
	void UcitajUlazniXml() throws Exception {
		
		try{
			
			String sertifikatZaOTL = licitacijaClient.VratiSertifikateZaOTL(guidIzOtl);
			Document sertifikat;
			try 
			{
				sertifikat = xmlData.stringToXmlDocument(sertifikatZaOTL);
			}
			catch (Exception ex) 
			{
				throw new Exception("Nevalidan odgovor sa servera: " + ex.getMessage());
			}
			
			long diffKlijentServerMilis;
			long millisAbs;
			try
			{
				// Each lookup takes the first element of its name; a missing one gives a null
				// item, and the resulting exception becomes the support message below.
				issuer = sertifikat.getDocumentElement().getElementsByTagName("IssuerSertifikata").item(0).getTextContent();
				certificateSN = sertifikat.getDocumentElement().getElementsByTagName("SerijskiBrojSertifikata").item(0).getTextContent();
				certificateThumbprint = sertifikat.getDocumentElement().getElementsByTagName("ThumbprintSertifikata").item(0).getTextContent();
				
				try {
					// A missing or non-numeric type leaves the value already in the shared
					// statics.
					StaticAppRefs.Statics.IDTipLicitacije = Integer.parseInt(sertifikat.getDocumentElement().getElementsByTagName("IDTipLicitacije").item(0).getTextContent());
				}
				catch (Exception e) {};
				
				// Fields are read by position: year 0-3, month 5-6, day 8-9, hour 11-12, minute
				// 14-15, second 17-18, a fraction from 20 up to '+', and the zone as three
				// characters from '+', so '+01' gives 1. A zone without '+' makes indexOf return
				// -1 and substring throw, which ends in the support message.
				String serverskoVremeStr = sertifikat.getDocumentElement().getElementsByTagName("ServerskoVreme").item(0).getTextContent();
				int year = Integer.parseInt(serverskoVremeStr.substring(0, 4));
				int month = Integer.parseInt(serverskoVremeStr.substring(5, 7));
				int date = Integer.parseInt(serverskoVremeStr.substring(8, 10));
				int hour = Integer.parseInt(serverskoVremeStr.substring(11, 13));
				int minute = Integer.parseInt(serverskoVremeStr.substring(14, 16));
				int second = Integer.parseInt(serverskoVremeStr.substring(17, 19));
				int milisEndIndex = serverskoVremeStr.indexOf('+');
				Integer.parseInt(serverskoVremeStr.substring(20, milisEndIndex));
				int serverZone = Integer.parseInt(serverskoVremeStr.substring(milisEndIndex, milisEndIndex + 3));
				
				// The server's wall-clock fields are built as a local Date in the client's zone;
				// the offsets below correct for that.
				Date serverDate = new Date(year - 1900, month - 1, date, hour, minute, second);
				Date klijentskiDate = Calendar.getInstance().getTime();
				
				// The client offset in effect now, with the DST savings only while daylight time is
				// in effect. Example: raw 3,600,000 plus DST 3,600,000 gives 7,200,000 ms in summer.
				int zoneOffsetKlijentMilis = Calendar.getInstance().getTimeZone().getOffset(klijentskiDate.getTime());
				// Whole hours only: a zone of 1 becomes 3,600,000 ms.
				int zoneOffsetServerMilis = serverZone * 60 * 60 * 1000;
				int zoneOffsetClientServerMilis = zoneOffsetKlijentMilis - zoneOffsetServerMilis;
				// Example: the server sends 12:00:00 at +01 and the client reads 13:00:05 at +02
				// summer time. The two local Dates differ by 3,605,000 ms, the offsets by
				// 7,200,000 - 3,600,000 = 3,600,000, so the difference is 5,000 ms, inside the
				// limit. A positive value means the client clock is ahead.
				diffKlijentServerMilis = klijentskiDate.getTime() - serverDate.getTime() - zoneOffsetClientServerMilis; 
				millisAbs = Math.abs(diffKlijentServerMilis);
			} 
			catch (Exception excep) 
			{
				throw new Exception("Nisu dobijeni podaci o sertifikatu za prijavu na licitaciju. Molimo, kontaktirajte podršku.");
			}
			
			// The client clock may differ from the server clock by at most 15 seconds
			if (millisAbs > 15000L) 
			{
				// A negative difference reports the client as behind ('iza'), otherwise as ahead
				// ('ispred').
				String ispredIza = "ispred";
				if (diffKlijentServerMilis < 0) ispredIza = "iza";
				
				// Splits the gap for the message: 3,725,000 ms gives 0 days, 1 hour, 2 minutes and
				// 5 seconds.
				long days = TimeUnit.MILLISECONDS.toDays(millisAbs);
		        millisAbs -= TimeUnit.DAYS.toMillis(days);
		        long hours = TimeUnit.MILLISECONDS.toHours(millisAbs);
		        millisAbs -= TimeUnit.HOURS.toMillis(hours);
		        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisAbs);
		        millisAbs -= TimeUnit.MINUTES.toMillis(minutes);
		        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisAbs);
		                
				throw new Exception("Vreme na Vašem računaru nije u skladu sa vremenom na serveru za licitacije. \r\n"
						+ "Vaše vreme je " + days + " dana, " + hours + " sati, " + minutes + " minuta i " + seconds + " sekundi " + ispredIza + " vremena na serveru za licitaciju, "
								+ "što je veće od maksimalne dozvoljene razlike od 15 sekundi."
						+ "\r\nMolimo Vas, podesite vreme na računaru da biste mogli da učestvujete u licitaciji.");
			}
			
			try
			{
				// Both timestamp server values are required before a signer can be created.
				tsCredentials = sertifikat.getDocumentElement().getElementsByTagName("TsCredentials").item(0).getTextContent();
				tsUrl = sertifikat.getDocumentElement().getElementsByTagName("TsUrl").item(0).getTextContent();
			}
			catch (Exception excep) 
			{
				throw new Exception("Nisu dobijeni podaci o time stamp serveru. Molimo, kontaktirajte podršku.");
			}
			
			// Created here and reused for offers; KreirajXmlParametaraZaSlanje builds a new one
			// whenever this has been set to null.
			mySigner = new signer(issuer, certificateSN, certificateThumbprint, tsCredentials, tsUrl, licitacijaClient);
			
			// Signs the UTF-8 bytes of the session key; the signature and user certificate, each
			// base64, then go with every service call.
			byte[] otlPotpis = mySigner.potpisiSadrzaj(guidIzOtl.getBytes("UTF-8"));
			
			String otlSigned = new BASE64Encoder().encode(otlPotpis);
			String otlCertificate = new BASE64Encoder().encode(mySigner.getUserCert());
			
			otlSignatureAndUserCertB64 = otlSigned + ";" + otlCertificate;
			
			// The parameter request depends on the type code; codes other than 1 and 2 get null
			// back.
			String ulazni = VratiParametre(guidIzOtl, otlSignatureAndUserCertB64);
			
            xmlData.xmlUlazni = xmlData.stringToXmlDocument(ulazni);		
			
			//Ukljucen tip licitacije
            switch (StaticAppRefs.Statics.IDTipLicitacije) {
            // Type 1: parameter model, parameter table, and the time, value/rank, message and
            // rank-with-parameters rows at 4, 6, 8 and 10. Adding a panel already in the content
            // pane moves it instead of adding a second copy.
            case 1://ParameterWeight
	            licitacija = new LicitacijaParameterWeight(xmlData.xmlUlazni);	
	            tableParametri.LoadData(licitacija, false);
	            
	            // Removes the article table of an earlier catalogue-price session.
	            if (scrollPane_Artikli != null)
	            	contentPane.remove(scrollPane_Artikli);
	            
				contentPane.add(panel_Vremena, "1, 4, 6, 1, fill, fill");
				contentPane.add(panel_VrednostRang, "1, 6, 6, 1, fill, fill");
				contentPane.add(panel_Poruka, "1, 8, 6, 1, fill, fill");
				contentPane.add(splitRangParametri, "1, 10, 6, 1, fill, fill");
				
				btnVratiPoslednjeVrednosti.setText("Postavi prethodne vrednosti");
				btnPosaljiNoveVrednosti.setText("Pošalji nove vrednosti");
	            break;
            // Type 2: catalogue-price model and article table. The rank panel and split pane are
            // removed, the time and message rows go to 4 and 6, and a new article scroll pane
            // spans rows 8 to 10 (start 8, three rows).
            case 2: //CataloguePrices
	            licitacija = new LicitacijaCataloguePrice(xmlData.xmlUlazni);
	            tableArtikli.LoadData(licitacija, false);
	            // With no articles the user is warned, but the session still goes on.
	            if (((LicitacijaCataloguePrice) licitacija).ArtikliLicitacije.size() == 0)
	            	JOptionPane.showMessageDialog(this, "Nemate ulaznu cenu ni za jedan od artikala!", "Nije moguće licitiranje", JOptionPane.INFORMATION_MESSAGE);
	            
	            // Removes the article table from an earlier session so a second login does not add
	            // another scroll pane to the same cell, and the panels of a parameter-weight session.
	            if (scrollPane_Artikli != null) {
	            	contentPane.remove(scrollPane_Artikli);
	            	scrollPane_Artikli = null;
	            }
	            contentPane.remove(panel_VrednostRang);
	            contentPane.remove(splitRangParametri);
	           
	            contentPane.add(panel_Vremena, "1, 4, 6, 1, fill, fill");
	            contentPane.add(panel_Poruka, "1, 6, 6, 1, fill, fill");
	            
	            scrollPane_Artikli = new JScrollPane(tableArtikli.table);
	            contentPane.add(scrollPane_Artikli, "1, 8, 6,3, fill, fill");

	            // Both buttons are renamed for prices; case 1 sets the parameter labels back.
	            btnVratiPoslednjeVrednosti.setText("Obriši nove cene");
				btnPosaljiNoveVrednosti.setText("Pošalji nove cene");
	            break;
            // Any other type code builds a parameter model without changing the layout.
            default: 
	            licitacija = new LicitacijaParameterWeight(xmlData.xmlUlazni);	
	            tableParametri.LoadData(licitacija, false);
	        }
			
			tfLinkZaPristup.setEditable(false);
			btnAktivirajLinkZaPristup.setText("Deaktiviraj");
        
		} catch (Exception e) {
			myLogger.AppendToLogOrCreateINewIfNotExists("Main:UcitajUlazniXml", e.toString());
			throw e;
		}
       
	}

	
	/**
	 * Returns the serialized parameters for type 1 or 2 and null for any other code.
	 */
	String VratiParametre(String guidIzOtl, String otlSignatureAndUserCertB64) throws Exception {
		
		switch (StaticAppRefs.Statics.IDTipLicitacije) {
		case 1: //ParameterWeight
			return licitacijaClient.VratiParametre(guidIzOtl, otlSignatureAndUserCertB64);
		case 2: //CataloguePrices
			return licitacijaClient.VratiParametreCataloguePrices(guidIzOtl, otlSignatureAndUserCertB64);
		default:
			return null;
		}
	}
	/**
	 * Routes a refresh to the type-specific method; other codes do nothing. Called at login, after
	 * a successful send and by the refresh timer.
	 */
	void OsveziTablu() {

		switch (StaticAppRefs.Statics.IDTipLicitacije) {
		case 1: 
			OsveziTabluLicitacijaParameterWeight();
			break;
		case 2: 
			OsveziTabluLicitacijaCataloguePrice();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the board changed since the stored board's time, updates the rank table and the
	 * first-place, rank and value fields, reloads the change rules when a new period has begun,
	 * restarts the countdown if the closing time moved, then stores the new board so the next
	 * request starts from it. If the lock is not free within 5 seconds this refresh is skipped.
	 * Errors are only logged, leaving the previous screen.
	 */
	void OsveziTabluLicitacijaParameterWeight() {
		try {
			
			if (lock.tryLock(5, TimeUnit.SECONDS)) {
				try {
					// A fixed early time is sent until a board has been stored, so the first
					// request covers the whole board.
					String VremePromene = "2000-01-01 00:00:00";

					if (((LicitacijaParameterWeight)licitacija).tabla != null) 
						VremePromene = ((LicitacijaParameterWeight)licitacija).tabla.VremePromene;

					String tabla = licitacijaClient.VratiTablu(guidIzOtl, otlSignatureAndUserCertB64, VremePromene);
					xmlData.xmlTabla = xmlData.stringToXmlDocument(tabla);
					licitacija.importujTablu(xmlData.xmlTabla);

					tableRang.LoadData((LicitacijaParameterWeight)licitacija, true);
					
					if (((LicitacijaParameterWeight)licitacija).novaTabla.Prvorangirani)
						lblPonudaPrvorangiranaDaNe.setText("DA");
					else
						lblPonudaPrvorangiranaDaNe.setText("NE");
					
					lblRangVrednost.setText(String.valueOf(((LicitacijaParameterWeight)licitacija).novaTabla.MojRang));
					
					tfVrednostPonude.setText(String.valueOf(((LicitacijaParameterWeight)licitacija).novaTabla.IzracunataVrednostPonude));
						
					// A period start minute that differs from the current rules marks a new rule
					// period, so the parameters are fetched again and the table's change rules
					// updated.
					if (((LicitacijaParameterWeight)licitacija).novaTabla.MinutPeriodaPocetak != ((LicitacijaParameterWeight)licitacija).PraviloPromeneParametaraLicitacije.MinutPeriodaPocetak) {
						
						String noviUlaznuParametriZaPeriod = licitacijaClient.VratiParametre(guidIzOtl, otlSignatureAndUserCertB64);
						xmlData.xmlUlazni = xmlData.stringToXmlDocument(noviUlaznuParametriZaPeriod);
						
						((LicitacijaParameterWeight)licitacija).PostaviNovaPravilaPromene(xmlData.xmlUlazni);
						tableParametri.UpdateDataPostaviNovaPravilaPromene((LicitacijaParameterWeight)licitacija);
					}
					
					// Restarting only on a change keeps the running countdown when the closing
					// time has not moved.
					if (licitacija.VremeDoZatvaranjaUms != ((LicitacijaParameterWeight)licitacija).novaTabla.VremeDoZatvaranjaUmS) { 
						licitacija.VremeDoZatvaranjaUms = ((LicitacijaParameterWeight)licitacija).novaTabla.VremeDoZatvaranjaUmS;
						
						StartujTajmerPreostaloVremeDoZatvaranjaLicitacije();
					}
							
					((LicitacijaParameterWeight)licitacija).tabla = ((LicitacijaParameterWeight)licitacija).novaTabla;
					
					// The elapsed counter restarts from now on each refresh; the refresh trigger
					// is created only once, so later calls leave its 10-second rhythm alone.
					StartujTajmerZaProtekloVremeOdOsvezavanjeTable();
					StartujTajmerZaOkidanjeOsvezavanjaTable();
					
					// On the finished status the session ends with zavrsena=true, keeping the
					// final board visible.
					if (licitacija.StatusLicitacije.equals("Završena")) {
						
						JOptionPane.showMessageDialog(this, 
								 "Licitacija je završena. Bićete odjavljeni sa licitacije.",
								 "Informacija", JOptionPane.INFORMATION_MESSAGE);
						
						DeaktivirajOneTimeLink(true, false);
					}
						
				} catch (Exception e) {
					myLogger.AppendToLogOrCreateINewIfNotExists("Main:OsveziTablu", e.toString());
				} finally {
					// Released in finally so an exception or a logout inside does not block later
					// refreshes.
					lock.unlock();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Same steps as the parameter refresh, for catalogue prices and without rank fields or rule
	 * periods: fetch the board changed since the stored time, reload the article table, restart
	 * the countdown if closing time moved, store the board, restart the timers and log out when
	 * finished.
	 */
	void OsveziTabluLicitacijaCataloguePrice() {
		try {
			
			if (lock.tryLock(5, TimeUnit.SECONDS)) {
				try {
					String VremePromene = "2000-01-01 00:00:00";

					if (((LicitacijaCataloguePrice)licitacija).tabla != null) 
						VremePromene = ((LicitacijaCataloguePrice)licitacija).tabla.VremePromene;

					String tabla = licitacijaClient.VratiTabluCataLoguePrices(guidIzOtl, otlSignatureAndUserCertB64, VremePromene);
					xmlData.xmlTabla = xmlData.stringToXmlDocument(tabla);
					licitacija.importujTablu(xmlData.xmlTabla);

					tableArtikli.LoadData((LicitacijaCataloguePrice)licitacija, true);
					
					if (licitacija.VremeDoZatvaranjaUms != ((LicitacijaCataloguePrice)licitacija).novaTabla.VremeDoZatvaranjaUmS) { 
						licitacija.VremeDoZatvaranjaUms = ((LicitacijaCataloguePrice)licitacija).novaTabla.VremeDoZatvaranjaUmS;
						
						StartujTajmerPreostaloVremeDoZatvaranjaLicitacije();
					}
							
					((LicitacijaCataloguePrice)licitacija).tabla = ((LicitacijaCataloguePrice)licitacija).novaTabla;
					
					StartujTajmerZaProtekloVremeOdOsvezavanjeTable();
					StartujTajmerZaOkidanjeOsvezavanjaTable();
					
					if (licitacija.StatusLicitacije.equals("Završena")) {
						
						JOptionPane.showMessageDialog(this, 
								 "Licitacija je završena. Bićete odjavljeni sa licitacije.",
								 "Informacija", JOptionPane.INFORMATION_MESSAGE);
						
						DeaktivirajOneTimeLink(true, false);
					}
						
				} catch (Exception e) {
					myLogger.AppendToLogOrCreateINewIfNotExists("Main:OsveziTablu", e.toString());
				} finally {
					lock.unlock();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Routes a send by type code; an error is logged with the method name and rethrown for the
	 * button handler to show.
	 */
	void PosaljiNoveVrednosti() throws Exception {
		
		try {
		
			switch (StaticAppRefs.Statics.IDTipLicitacije) {
				case 1: 
					PosaljiNoveVrednostiParameterWeight();
					break;
				case 2: 
					PosaljiNoveVrednostiCataloguePrice();
					break;
				default:
					break;
			}
			
		}
		catch (Exception e) {
			myLogger.AppendToLogOrCreateINewIfNotExists("Main:PosaljiNoveVrednosti", e.toString());			
			throw e;
		}
	}
	
	/**
	 * Commits an open cell edit, asks for confirmation with a summary, signs and sends the changed
	 * parameters, and shows the outcome. Each 'Rezultat' element in the reply is an error; none
	 * means success.
	 */
	void PosaljiNoveVrednostiParameterWeight() throws Exception
	{
		
		// Stops a running cell edit so the value being typed is in the model before the summary
		// and request are built.
		if (this.tableParametri.table.isEditing())
			this.tableParametri.table.getCellEditor().stopCellEditing();

		String pregledParametaraZaSlanje = "\r\n\r\n" + ((LicitacijaParameterWeight)licitacija).KreirajPregledParametaraZaSlanje();

		// The options are Da (0) and Ne (1); choosing Ne returns without signing or sending.
		if (JOptionPane.showOptionDialog(this,
				"Da li ste sigurni da želite da pošaljete ponudu?" + pregledParametaraZaSlanje, 
				"Potvrda slanja ponude",
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE,
				null,
				new Object[] { "Da", "Ne" },
				null) == 1)
			return;
		
		String xmlPromenaParametara = KreirajXmlParametaraZaSlanje();
		
		// A null result or that token text means signing failed; dropping the signer makes the
		// next attempt build a fresh one.
		if (xmlPromenaParametara == null || xmlPromenaParametara.contains("Token has been removed"))
		{
			mySigner = null;
			throw new Exception("Digitalno potpisivanje ponude neuspešno. Proverite da li je uređaj sa sertifikatom priključen!");
		}
		
		// The signed XML goes with the session key and signature; a reply that is not XML is shown
		// raw as an unexpected error.
		String rezultat = licitacijaClient.UpisiPromenu(guidIzOtl, otlSignatureAndUserCertB64, xmlPromenaParametara);
		
		Document rezultatPromeneParametara = null;
		try 
		{
			rezultatPromeneParametara = xmlData.stringToXmlDocument(rezultat);
		} catch (Exception ex) 
		{
			throw new Exception("Neočekivana greška: " + rezultat);
		}
		
		NodeList greske = rezultatPromeneParametara.getDocumentElement().getElementsByTagName("Rezultat");
		((LicitacijaParameterWeight)licitacija).PostaviGreskePriPokusajuPromeneParametara(greske);
		
		String vreme = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
		
		// Success: the sent values become the previous ones, the table's error marks are updated,
		// the board refreshes, and the blue success text appears only when the model's error text
		// is present and empty.
		if (greske.getLength() == 0) 
		{
			((LicitacijaParameterWeight)licitacija).PostaviNoveVrednostiParametaraKaoPrethodne();
			tableParametri.UpdateDataPostaviNovuVrednostKaoPrethodnu((LicitacijaParameterWeight)licitacija);
			
			tableParametri.UpdateDataPostaviGreske((LicitacijaParameterWeight)licitacija);
			OsveziTablu();
			
			if (((LicitacijaParameterWeight)licitacija).GreskaRezultatPromeneParametara != null && ((LicitacijaParameterWeight)licitacija).GreskaRezultatPromeneParametara.equals("")) 
			{
				tfGreskaGeneralno.setText("[" + vreme + "] - " + "Nova ponuda uspešno predata.");
				tfGreskaGeneralno.setForeground(Color.BLUE);
			}
		}
		else 
		{
			// Failure: an empty model error shows just 'Greška', otherwise the model's text, in
			// red, and the table marks the errors.
			if (((LicitacijaParameterWeight)licitacija).GreskaRezultatPromeneParametara.equals("")) 
				tfGreskaGeneralno.setText("[" + vreme + "] - "	+ "Greška");		
			else
				tfGreskaGeneralno.setText("[" + vreme + "] - "	+ ((LicitacijaParameterWeight)licitacija).GreskaRezultatPromeneParametara);
				
			tfGreskaGeneralno.setForeground(Color.RED);
			tableParametri.UpdateDataPostaviGreske((LicitacijaParameterWeight)licitacija);
		}
	}
	
	/**
	 * Catalogue-price send, without a confirmation dialog; the details button is hidden first and
	 * shown again only if this send fails.
	 */
	void PosaljiNoveVrednostiCataloguePrice() throws Exception
	{
		
		btnGreskaDetaljnije.setVisible(false);

		if (this.tableArtikli.table.isEditing())
			this.tableArtikli.table.getCellEditor().stopCellEditing();	
		
		String xmlPromenaParametara = KreirajXmlParametaraZaSlanje();
		
		if (xmlPromenaParametara == null || xmlPromenaParametara.contains("Token has been removed"))
		{
			mySigner = null;
			throw new Exception("Digitalno potpisivanje ponude neuspešno. Proverite da li je uređaj sa sertifikatom priključen!");
		}
		
		String rezultat = licitacijaClient.UpisiPromenuCataLoguePrices(guidIzOtl, otlSignatureAndUserCertB64, xmlPromenaParametara);
		
		Document rezultatPromeneParametara = null;
		try 
		{
			rezultatPromeneParametara = xmlData.stringToXmlDocument(rezultat);
		} catch (Exception ex) 
		{
			throw new Exception("Neočekivana greška: " + rezultat);
		}
		
		NodeList greske = rezultatPromeneParametara.getDocumentElement().getElementsByTagName("Rezultat");
		((LicitacijaCataloguePrice)licitacija).PostaviGreskePriPokusajuPromeneCeneArtikla(greske);
		
		String vreme = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
		
		// Success clears the entered new prices before refreshing, so the article table reloads
		// without them.
		if (greske.getLength() == 0) 
		{
			((LicitacijaCataloguePrice)licitacija).PonistiNoveCene();

			OsveziTablu();
			
			// Blue success text only when the model's global error is present and empty.
			if (((LicitacijaCataloguePrice)licitacija).GreskaGlobalno != null && ((LicitacijaCataloguePrice)licitacija).GreskaGlobalno.equals("")) 
			{
				tfGreskaGeneralno.setText("[" + vreme + "] - " + "Nova ponuda uspešno predata.");
				tfGreskaGeneralno.setForeground(Color.BLUE);
			}
		}
		else 
		{
			if (((LicitacijaCataloguePrice)licitacija).GreskaGlobalno != null || !((LicitacijaCataloguePrice)licitacija).GreskaGlobalno.equals(""))
				btnGreskaDetaljnije.setVisible(true);
			
			// An empty global error shows just 'Greška'; the per-article details stay behind the
			// Detaljnije button.
			if (((LicitacijaCataloguePrice)licitacija).GreskaGlobalno.equals("")) 
				tfGreskaGeneralno.setText("[" + vreme + "] - "	+ "Greška");		
			else
				tfGreskaGeneralno.setText("[" + vreme + "] - "	+ ((LicitacijaCataloguePrice)licitacija).GreskaGlobalno);
				
			tfGreskaGeneralno.setForeground(Color.RED);
		}
	}
	
	/**
	 * Shows the per-article errors of the last catalogue send; other types have no details.
	 */
	void PrikaziGreskeDetaljno() {
		
		switch (StaticAppRefs.Statics.IDTipLicitacije) {
		case 2: 
			
			JOptionPane.showMessageDialog(this, ((LicitacijaCataloguePrice)licitacija).GreskaPoArtiklima, 
					"Detalji grešaka", JOptionPane.INFORMATION_MESSAGE);
			
			break;
		default:
			break;
		}

	}
	
	/**
	 * Builds the change request from the model, normalizes it so adjacent text nodes are merged
	 * before signing, and signs it in the 'XADES-T' mode. Parser and transformer errors are
	 * printed and give null, which the callers treat as a signing failure; other errors propagate.
	 */
	String KreirajXmlParametaraZaSlanje() throws Exception {
		
		try {
			Document xmlParametriZaSlanje = licitacija.KreirajZahtevZaPromenuParametara();
			
			xmlParametriZaSlanje.getDocumentElement().normalize();
			
			if (mySigner == null) 
				mySigner = new signer(issuer, certificateSN, certificateThumbprint, tsCredentials, tsUrl, licitacijaClient);
			
			return mySigner.signXml(xmlParametriZaSlanje, "XADES-T");
		} 
		catch (ParserConfigurationException | TransformerException e) {
			e.printStackTrace();
		} 
		
		return null;
	}
	
	/**
	 * Undo of unsent edits: type 1 restores previous parameter values in model and table, type 2
	 * clears new prices and reloads the articles; without a session nothing happens.
	 */
	void VratiPrethodneVrednosti() {
		
		if (licitacija != null) {
		
			switch (StaticAppRefs.Statics.IDTipLicitacije) {
			case 1: 
				((LicitacijaParameterWeight)licitacija).VratiPrethodneVrednostiParametara();
				tableParametri.UpdateDataVratiPrethodnuVrednost((LicitacijaParameterWeight)licitacija);
				break;
			case 2: 
				((LicitacijaCataloguePrice)licitacija).PonistiNoveCene();
				tableArtikli.LoadData(licitacija, true);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The first call creates the elapsed counter, whose listener copies the timer's value into the
	 * field on each tick; later calls reschedule the same timer from the current time.
	 */
	void StartujTajmerZaProtekloVremeOdOsvezavanjeTable() {
		
		if (timerProtekloVremeOdPoslednjegOsvezavanjaTable == null) {
			
			timerProtekloVremeOdPoslednjegOsvezavanjaTable = new ScheduledExecution();
			timerProtekloVremeOdPoslednjegOsvezavanjaTable.addActionListener(new ActionListener() {
	            
				public void actionPerformed(ActionEvent e) {
	            	
	                String value = ((ScheduledExecution)e.getSource()).value;
	                tfVremeOdOsvezavanja.setText(value);
	            }
	        });
			
			timerProtekloVremeOdPoslednjegOsvezavanjaTable.TickRecurringly(
					false, 
					new Date().getTime(),
					1000);
		}
		else {
			
			timerProtekloVremeOdPoslednjegOsvezavanjaTable.Reschedule(
					false, 
					new Date().getTime(),
					1000);
		}
	}
	/**
	 * Stops and forgets the timer, so the next start creates a new one with a fresh listener.
	 */
	void ZaustaviTajmerZaProtekloVremeOdOsvezavanjeTable() {
		
		if (timerProtekloVremeOdPoslednjegOsvezavanjaTable != null)
			timerProtekloVremeOdPoslednjegOsvezavanjaTable.Stop();
		
		timerProtekloVremeOdPoslednjegOsvezavanjaTable = null;
	}
	
	/**
	 * The target is now plus the remaining time: 90,000 ms left gives a moment 90 seconds ahead,
	 * with a tick each 1000 ms whose value the field shows. A later call reschedules the same
	 * timer to the new target.
	 */
	void StartujTajmerPreostaloVremeDoZatvaranjaLicitacije() {
		
		if (timerPreostaloVremeDoZatvaranja == null) {
			
			timerPreostaloVremeDoZatvaranja = new ScheduledExecution();
			timerPreostaloVremeDoZatvaranja.addActionListener(new ActionListener() {
	            
				public void actionPerformed(ActionEvent e) {
	            	
	                String value = ((ScheduledExecution)e.getSource()).value;
	                tfVremeDoZatvaranja.setText(value);
	            }
	        });
			
			timerPreostaloVremeDoZatvaranja.TickRecurringly(
					true, 
					new Date().getTime() + licitacija.VremeDoZatvaranjaUms,
					1000);
		}
		else {
			
			timerPreostaloVremeDoZatvaranja.Reschedule(
					true, 
					new Date().getTime() + licitacija.VremeDoZatvaranjaUms,
					1000);
		}
	}
	void ZaustaviTajmerPreostaloVremeDoZatvaranjaLicitacije() {
		
		if (timerPreostaloVremeDoZatvaranja != null)
			timerPreostaloVremeDoZatvaranja.Stop();
		
		timerPreostaloVremeDoZatvaranja = null;	
	}

	/**
	 * Created only when absent, ticking every 10,000 ms and calling OsveziTablu; a running trigger
	 * is left untouched.
	 */
	void StartujTajmerZaOkidanjeOsvezavanjaTable() {
	
		if (timerZaOkidanjeOsvezavanjaTable == null) {
			
			timerZaOkidanjeOsvezavanjaTable = new ScheduledExecution();
			timerZaOkidanjeOsvezavanjaTable.addActionListener(new ActionListener() {
	            
				public void actionPerformed(ActionEvent e) {
	                
	                OsveziTablu();
	            }
	        });
			
			timerZaOkidanjeOsvezavanjaTable.TickRecurringly(true, new Date().getTime(), 10000);
		}
	}
	void ZaustaviTajmerZaOkidanjeOsvezavanjaTable() {
		
		if (timerZaOkidanjeOsvezavanjaTable != null)
			timerZaOkidanjeOsvezavanjaTable.Stop();
		
		timerZaOkidanjeOsvezavanjaTable = null;
	}

	//CONTEXT MENU
	private void installContextMenu(final Container comp)     {
		// Walks the component tree recursively and adds a Copy/Cut/Paste popup to each text
		// component; only components already in the tree at call time are covered.
		for (final Component c : comp.getComponents()) {
			if(c instanceof JTextComponent){
				c.addMouseListener(new MouseAdapter() {
					// On macOS the popup opens on the press; mouseReleased covers platforms whose
					// trigger comes on release.
					public void mousePressed(MouseEvent e) {
						if(OsCheck.OSType.MacOS == StaticAppRefs.Statics.myOStype)
							if (e.isPopupTrigger()) {
						        final JTextComponent component = (JTextComponent) e.getComponent();
						        final JPopupMenu menu = new JPopupMenu();

						        JMenuItem item;

						        item = new JMenuItem(new DefaultEditorKit.CopyAction());
						        item.setText("Copy");
						        // Copy needs a selection, Cut a selection in an editable field,
						        // Paste only an editable field.
						        item.setEnabled(component.getSelectionStart() != component.getSelectionEnd());
						        menu.add(item);

						        item = new JMenuItem(new DefaultEditorKit.CutAction());
						        item.setText("Cut");
						        item.setEnabled(component.isEditable() && component.getSelectionStart() !=
						          component.getSelectionEnd());
						        menu.add(item);

						        item = new JMenuItem(new DefaultEditorKit.PasteAction());
						        item.setText("Paste");
						        item.setEnabled(component.isEditable());
						        menu.add(item);

						        menu.show(e.getComponent(), e.getX(), e.getY());
						    }
					}

					public void mouseReleased(MouseEvent e) {
						if (e.isPopupTrigger()) {
					        final JTextComponent component = (JTextComponent) e.getComponent();
					        final JPopupMenu menu = new JPopupMenu();

					        JMenuItem item;

					        item = new JMenuItem(new DefaultEditorKit.CopyAction());
					        item.setText("Copy");
					        item.setEnabled(component.getSelectionStart() !=
					          component.getSelectionEnd());
					        menu.add(item);

					        item = new JMenuItem(new DefaultEditorKit.CutAction());
					        item.setText("Cut");
					        item.setEnabled(component.isEditable() && component.getSelectionStart() !=
					          component.getSelectionEnd());
					        menu.add(item);

					        item = new JMenuItem(new DefaultEditorKit.PasteAction());
					        item.setText("Paste");
					        item.setEnabled(component.isEditable());
					        menu.add(item);

					        menu.show(e.getComponent(), e.getX(), e.getY());
					    }
					}
				});}
			else if (c instanceof Container) {
				installContextMenu((Container) c);
			}
		}
	}
	
	/**
	 * Exports the chosen qualified certificate's serial, thumbprint and issuer as a signed XML
	 * file. It builds its own session key and client for the configured base URL, lists the
	 * certificates, lets the user pick one and a file, then signs and writes. Closing either
	 * dialog without a choice returns quietly.
	 */
	private void izvozSertifikata() throws Exception {
		
		// Export is refused while a logger or web client exists, which is the case during an
		// active auction session. The check comes before the try, whose finally drops the
		// export's own client and logger.
		if (myLogger != null || licitacijaClient != null)
			throw new Exception("Ova operacija nije dozvoljena dok ste aktivni na licitaciji!");

		try {
			StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			// Pads to two digits: month 5 becomes ' 5' and then '05'.
			String month = String.format("%2s", String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)).replaceAll(" ", "0");
			String day = String.format("%2s", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))).replaceAll(" ", "0");
			String hour = String.format("%2s", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))).replaceAll(" ", "0");
			String min = String.format("%2s", String.valueOf(Calendar.getInstance().get(Calendar.MINUTE))).replaceAll(" ", "0");
			
			Log.appendLine("izvozSertifikata()", "DP_1");
			
			Log.appendLine("izvozSertifikata()", "DP_2");
			// The timestamp adds 12 digits (four for the year, two each for month, day, hour and
			// minute), the length of a GUID's last group.
			guidIzOtl = "XXXXXXXX-XXXX-XXXX-XXXX-" + year + month + day+ hour + min;

			Log.appendLine("izvozSertifikata()", "DP_3");
			// There is no link here, so the service address is taken from the configuration.
			String baseURL = Config.VratiVrednostKonfiguracionogElementa("baseURL");
			Log.appendLine("izvozSertifikata()", "DP_4, baseURL: " + baseURL);

			String adresa = baseURL + "/" + webSajtISvc;
			
			try {
				Log.appendLine("izvozSertifikata()", "DP_5, guidIzOTL: " + guidIzOtl);
				myLogger = new Logger(guidIzOtl);
			}
			catch (Exception excep)
			{
				Log.appendLine("izvozSertifikata()", "DP_6, exc: " + excep.getMessage());
				throw new Exception("Proverite da li ste uneli ispravan link za pristup licitaciji.");
			}				
			
			try {
				Log.appendLine("izvozSertifikata()", "DP_7, adresa: " + adresa);
				KreirajWSklijenta(adresa.trim());
			}
			catch (Exception e) 
			{
				Log.appendLine("izvozSertifikata()", "DP_8, exc: " + e.getMessage());
				throw new Exception("Greska u kreiranju web klijenta: " + e.getMessage());
	        }
			
			Log.appendLine("izvozSertifikata()", "DP_9, forcePKCS11: " + StaticAppRefs.Statics.forcePKCS11);
			List<X509Cert> listaSertifikata = signer.IzvuciKvalifikovaneSerifikate(licitacijaClient, StaticAppRefs.Statics.forcePKCS11);
			
			// An empty list is a normal outcome: a warning and a return, with the finally still
			// clearing client and logger.
			if (listaSertifikata.size() == 0) {
				Log.appendLine("izvozSertifikata()", "DP_10, Nije pronađen ni jedan validan i prihvatljiv kvalifikovan elektronski sertifikat.");
				JOptionPane.showMessageDialog(null, "Nije pronađen ni jedan validan i prihvatljiv kvalifikovan elektronski sertifikat.", "Rezultat", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			Log.appendLine("izvozSertifikata()", "DP_11, Ukupno: " + listaSertifikata.size() +  " sertifikata.");
			
			StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getDefaultCursor());
			
			IzborSertifikataDialog is = new IzborSertifikataDialog(listaSertifikata);
			is.setModal(true);
			is.setLocationRelativeTo(this);
			is.setVisible(true);
			// chosenCert stays null when the dialog is closed without a choice.
			if (is.chosenCert == null) {
				is.dispose();
				return;
			}

			X509Cert signerCert = is.chosenCert;
			
			is.dispose();
			
			String thumbprint = "";
			
			try {
				// A thumbprint failure is printed and leaves an empty thumbprint in the file.
				thumbprint = X509Cert.getThumbPrint(is.chosenCert.cert).toUpperCase();
			} catch (CertificateEncodingException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
			
			// Serial as uppercase hex, e.g. 255 becomes FF.
			String serial=is.chosenCert.cert.getSerialNumber().toString(16).toUpperCase();
			String issuer = is.chosenCert.cert.getIssuerDN().getName();
			
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle("Izaberite ili imenujte novi fajl za snimanje podataka o sertifikatu");
			fileChooser.setAcceptAllFileFilterUsed(false);

			String SubjectDN = signerCert.cert.getSubjectDN().toString();
			// The suggested name expects the subject to start with a three-character prefix such
			// as 'CN=' and to contain a comma: 'CN=Test, O=Org' gives Test.xml. Without a comma
			// indexOf is -1 and substring throws to the caller.
			File file = new File(SubjectDN.substring(3, SubjectDN.indexOf(',')) + ".xml");
			
			fileChooser.setSelectedFile(file);

			// Only .xml files and folders are listed, since the all-files filter is disabled
			// above.
			fileChooser.setFileFilter(new FileFilter() {
				
				@Override
				public String getDescription() {
					return "XML dokument";
				}
				
				@Override
				public boolean accept(File file) {
					if (file.isDirectory()) {
						return true;
					} else {
						return file.getName().endsWith(".xml");
					}
				}
			});

			int userSelection = fileChooser.showSaveDialog(this);

			if (userSelection == JFileChooser.APPROVE_OPTION) {
				File fileToSave = null;
				
				// '.xml' is appended when missing, so 'podaci' is saved as 'podaci.xml'.
				if (!fileChooser.getSelectedFile().getAbsolutePath().endsWith(".xml"))
					fileToSave = new File(fileChooser.getSelectedFile().getAbsolutePath() + ".xml");
				else
					fileToSave = fileChooser.getSelectedFile();
				
				StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
	                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	                
	                try {
	                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	                    Document xmlDoc = dBuilder.newDocument();
	        
	                    Element rootElement = xmlDoc.createElement("SertifikatPodaci");
	                    xmlDoc.appendChild(rootElement);
	        
	                    Element sn = xmlDoc.createElement("SerijskiBrojSertifikata");
	                    rootElement.appendChild(sn);
	                    sn.setTextContent(serial);
	                    
	                    Element th= xmlDoc.createElement("ThumbprintSertifikata");
	                    rootElement.appendChild(th);
	                    th.setTextContent(thumbprint);
	                    
	                    Element iss= xmlDoc.createElement("IssuerSertifikata");
	                    rootElement.appendChild(iss);
	                    iss.setTextContent(issuer);
	                    
	                    // This signer is built straight from the chosen certificate with empty
	                    // strings for the other two arguments, and signs in the 'XADES' mode,
	                    // unlike the 'XADES-T' mode used for offers.
	                    signer sig= new signer(signerCert.cert,"","",licitacijaClient);
	                    
	                    String signed = sig.signXml(xmlDoc, "XADES");
	                    
						if (!fileToSave.canWrite())
							fileToSave.setWritable(true);
						
						// Makes tempxml in the working directory writable before writing.
						SetTempFileWriteable();
	                    
	                    // Writes the signed text as UTF-8, replacing any file of that name.
	                    BufferedWriter writer = new BufferedWriter(new FileWriter(fileToSave, StandardCharsets.UTF_8));
	                    writer.write(signed);
	                    writer.close();
	                    
	                    StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getDefaultCursor());
	                    JOptionPane.showMessageDialog(null, "Podaci o sertifikatu uspešno snimljeni.", "Info", JOptionPane.INFORMATION_MESSAGE);
	                    } 
	                catch (ParserConfigurationException | TransformerFactoryConfigurationError | IOException | TransformerException e) {
	                	
	                	// On these errors the chosen file is deleted and the error goes on to the
	                	// caller, which shows it.
	                	fileToSave.delete();
	                	throw e;
	                }
			}
		}
		finally 
		{	
			// Runs on every exit, including the early returns; clearing client and logger lets the
			// guard at the top pass for the next export and for a later login.
			StaticAppRefs.Statics.mainFrame.setCursor(Cursor.getDefaultCursor());
			
			licitacijaClient = null;
			myLogger = null;
		}	
	}
	
	/**
	 * Sets the writable flag on tempxml in the current directory when it cannot be written; when
	 * it can, nothing happens.
	 */
	static void SetTempFileWriteable() {
		
		File tempFile = new File("tempxml");
		if (!tempFile.canWrite())
			tempFile.setWritable(true);
	}
}
