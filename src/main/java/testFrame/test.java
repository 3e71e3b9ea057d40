/*
 * Shows a small Swing window whose single button reads certificates from a smart card through
 * PKCS#11 and then looks up the private key that matches the first certificate found. The button
 * handler lists slots with pkcs11Drv and gathers certificates from each. getPrivateKey then opens
 * a token in the first slot as a KeyStore through the SunPKCS11 provider and searches it by
 * certificate.
 */
package testFrame;

import dotNetSC.pkcs11Drv;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import sun.security.pkcs11.SunPKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class test extends JFrame {

	private JPanel contentPane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Frame creation runs on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					test frame = new test();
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
	public test() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A null layout means absolute positioning, which is why the button gets explicit bounds
		// below.
		contentPane.setLayout(null);
		
		JButton btnGetcerts = new JButton("GetCerts");
		btnGetcerts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
				
			    List<X509Certificate> allDotNetCerts = new ArrayList<>();
			    pkcs11Drv pkcs11 = new pkcs11Drv("C:\\aetpkss1.dll");
				long[] slots = pkcs11.listSlots();
				JOptionPane.showMessageDialog(null, "Slotovi: " + slots.length, "Prosao", JOptionPane.INFORMATION_MESSAGE);
				
				// A slot whose certificates cannot be read is printed and skipped, so one bad slot
				// does not stop the others.
				for (long slot : slots) {
					try {
						List<X509Certificate> certsPerSlot = pkcs11.listCertificates(slot);
		                allDotNetCerts.addAll(certsPerSlot);
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
				
				// Uses the first certificate and the first slot; with no certificates, get(0)
				// throws IndexOutOfBoundsException, a RuntimeException that is caught and shown
				// below.
				test.this.getPrivateKey("CARD_PIN".toCharArray(), allDotNetCerts.get(0), slots[0]);
				
				}catch(IOException | RuntimeException ex){
					ex.printStackTrace();					
					JOptionPane.showMessageDialog(null, "Exc: " + ex.toString(), "Greška", JOptionPane.OK_OPTION);
				}catch(PKCS11Exception ex){
					JOptionPane.showMessageDialog(null, "Exc: " + ex.toString(), "Greška", JOptionPane.OK_OPTION);
					ex.printStackTrace();					
				}
			}
		});
		btnGetcerts.setBounds(21, 11, 89, 23);
		contentPane.add(btnGetcerts);
	}
	
	PrivateKey getPrivateKey(char[] pin, X509Certificate theCert, long slot) {

		String linija = "";
		linija += "name = eToken";
		linija += "\n";
		linija += "library = " + "C:\\Progra~2\\Gemalto\\IDGO80~2\\IDPrimePKCS11.dll";
		linija += "\n";
		linija += "slot = " + slot;
		linija += "\n";
		
		// The leading -- makes SunPKCS11 read the argument as inline configuration text rather
		// than a file name; the text gives the token name, the native library and the slot.
		Provider p = new SunPKCS11().configure("--" + linija);
		X509Certificate trenutniSertifikat = null;

		try {
			KeyStore smartCardKeyStore = KeyStore.getInstance("PKCS11", p);
			// A PKCS11 keystore is loaded with a null stream; the PIN logs in to the token.
			smartCardKeyStore.load(null, pin);

			String alias;
			Enumeration<String> aliases = smartCardKeyStore.aliases();

			PrivateKey privateKeyCard = null;
			PublicKey publicKeyCard = null;

			Certificate cc[] = null;

			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();

				trenutniSertifikat = (X509Certificate) smartCardKeyStore
						.getCertificate(alias);

				// Matching is by certificate equality, so the alias is found by content, not by
				// name.
				if (trenutniSertifikat.equals(theCert)) {

					// an invalid certificate is only reported, the key is still returned
					try {
						trenutniSertifikat.checkValidity();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					cc = smartCardKeyStore.getCertificateChain(alias);
					publicKeyCard = theCert.getPublicKey();
					privateKeyCard = (PrivateKey) smartCardKeyStore.getKey(
							alias, pin);

					// Returns at the first matching alias; null comes back when nothing matches or
					// any step throws.
					return privateKeyCard;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
}
