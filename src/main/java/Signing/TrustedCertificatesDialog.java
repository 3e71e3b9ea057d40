/*
 * Lets the user view, add and remove certificates in two stores kept as files under the
 * application working folder. The upper table shows the TCS store and the lower one the SSL store.
 * Each table sits in a scroll pane with its own add, delete and details buttons, and every handler
 * works only on the store and table of its half. UcitajSerifikate opens both stores and rebuilds
 * both tables. The constructor calls it last, and every successful add or delete calls it again so
 * the tables follow the stores. Store errors come back as non-empty strings and are rethrown as
 * exceptions, so one catch per handler shows them in a message box.
 */
package Signing;

import StaticAppRefs.Statics;

import TCS.TrustCertificateStore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class TrustedCertificatesDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * Stores behind the upper (TCS file) and lower (SSL file) tables; new instances replace these
	 * on every reload.
	 */
	TrustCertificateStore tcs,sslcs;
	/**
	 * Table wrappers built from each store's certificates; column 1 of their table holds the
	 * X509Certificate object that the delete and details handlers read back.
	 */
	JTableFromTrustedCerts jtCACerts, jtSSLCerts;
	JScrollPane scrollPaneInterAndRoot,scrollPaneSSL;
	
	/**
	 * Create the dialog.
	 */
	public TrustedCertificatesDialog() {
		// The dialog cannot be resized because every component below is placed with fixed pixel
		// bounds on a panel that has no layout manager.
		setResizable(false);
		setTitle("Sertifikati");
		setBounds(100, 100, 503, 545);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout each child needs explicit setBounds; for example the SSL pane at
		// y=316 sits just under its button row at y=282.
		contentPanel.setLayout(null);
		
		scrollPaneSSL = new JScrollPane();
		scrollPaneSSL.setBounds(10, 316, 477, 157);
		contentPanel.add(scrollPaneSSL);
		

		
		scrollPaneInterAndRoot = new JScrollPane();
		scrollPaneInterAndRoot.setBounds(10, 44, 477, 227);
		contentPanel.add(scrollPaneInterAndRoot);
		
		JButton btnDodajIntRt = new JButton("Dodaj");
		btnDodajIntRt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dodajIntRt();
			}
		});
		btnDodajIntRt.setBounds(10, 11, 76, 23);
		contentPanel.add(btnDodajIntRt);
		
		
		JButton btnObrisiIntRt = new JButton("Obriši");
		btnObrisiIntRt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ObrisiIntRt();
			}
		});
		btnObrisiIntRt.setBounds(96, 11, 76, 23);
		contentPanel.add(btnObrisiIntRt);
		
		JButton btnDetaljiIntRt = new JButton("Detalji");
		btnDetaljiIntRt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DetaljiIntRt();
			}
		});
		btnDetaljiIntRt.setBounds(182, 11, 76, 23);
		contentPanel.add(btnDetaljiIntRt);
		
		
		JButton btnDodajSSL = new JButton("Dodaj");
		btnDodajSSL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dodajSSL();
			}
		});
		btnDodajSSL.setBounds(10, 282, 76, 23);
		contentPanel.add(btnDodajSSL);
		
		JButton btnObrisiSSL = new JButton("Obriši");
		btnObrisiSSL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ObrisiSSL();
			}
		});
		btnObrisiSSL.setBounds(96, 282, 76, 23);
		contentPanel.add(btnObrisiSSL);
		
		JButton btnDetaljiSSL = new JButton("Detalji");
		btnDetaljiSSL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DetaljiSSl();
			}
		});
		btnDetaljiSSL.setBounds(182, 282, 76, 23);
		contentPanel.add(btnDetaljiSSL);
		
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Zatvori");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Zatvori();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Zatvori is the default button, so pressing Enter in the dialog closes it.
				getRootPane().setDefaultButton(okButton);
			}
		}
		
		
		// Runs after both scroll panes exist, because loading puts the new tables into them.
		UcitajSerifikate();
	}

	void Zatvori(){
		setVisible(false);
		dispose();
	}
	
	void UcitajSerifikate(){
		String sslCertStoreFilePath = Statics.appWorkingFolder + File.separator
				+ "SSL";
		String trustedCertStoreFilePath = Statics.appWorkingFolder
				+ File.separator + "TCS";
		try {

			// Both stores are reopened from their files on every call, with the same second
			// argument. A failure is only printed, and the tables keep their previous contents.
			tcs = new TrustCertificateStore(
					trustedCertStoreFilePath, "licitacija");
			sslcs = new TrustCertificateStore(
					sslCertStoreFilePath, "licitacija");

			List<X509Certificate> trustedCACerts = tcs.getAllCerts();
			List<X509Certificate> trustedSSLCerts = sslcs.getAllCerts();
			
			jtCACerts = new JTableFromTrustedCerts(trustedCACerts,"Intermediate & Root Sertifikati");
			jtSSLCerts = new JTableFromTrustedCerts(trustedSSLCerts,"SSL Sertifikati");
			
			// Setting a new viewport view replaces the old table, so the old one does not need to
			// be cleared first.
			scrollPaneInterAndRoot.setViewportView(jtCACerts.table);
			scrollPaneSSL.setViewportView(jtSSLCerts.table);
			
			
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
			e.printStackTrace();
		}

	}
	
	void dodajIntRt(){
		// Choose file
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setDialogTitle("Izbor fajla sertifikata:");

		// If the chooser is cancelled or closed, nothing happens.
		int returnVal = fileChooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File myFile = fileChooser.getSelectedFile();
			try {
				byte[] data = Files.readAllBytes(myFile.toPath());
				// generateCertificate reads one certificate from the bytes, either DER or Base64
				// between BEGIN/END lines. Any other content throws CertificateException, which
				// the catch below shows to the user.
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				
				InputStream in = new ByteArrayInputStream(data);
				X509Certificate cert = (X509Certificate)certFactory.generateCertificate(in);
				// An empty string means success; any other text is the store's error, rethrown so
				// it reaches the same message box as parse errors.
				String err = tcs.addCertificateToStore(cert);
				if(!err.equals("")){
					throw new Exception(err);
				}
				// Reload so the upper table shows the newly added certificate.
				UcitajSerifikate();
			}
			catch(Exception e){
				JOptionPane.showMessageDialog(this,"Greška: " + e.getMessage(), "",JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Same steps as dodajIntRt, except that the certificate goes into the SSL store.
	 */
	void dodajSSL(){
		// Choose file
				JFileChooser fileChooser = new JFileChooser();
				
				fileChooser.setDialogTitle("Izbor fajla sertifikata:");

				int returnVal = fileChooser.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File myFile = fileChooser.getSelectedFile();
					try {
						byte[] data = Files.readAllBytes(myFile.toPath());
						CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
						
						InputStream in = new ByteArrayInputStream(data);
						X509Certificate cert = (X509Certificate)certFactory.generateCertificate(in);
						String err = sslcs.addCertificateToStore(cert);
						if(!err.equals("")){
							throw new Exception(err);
						}
						UcitajSerifikate();
					}
					catch(Exception e){
						JOptionPane.showMessageDialog(this,"Greška: " + e.getMessage(), "",JOptionPane.ERROR_MESSAGE);
					}
				}
	}
	
	void ObrisiIntRt(){

		try{
			// getSelectedRow returns -1 when no row is selected, and the click then does nothing.
			// The row index and getValueAt both use view coordinates, so they refer to the same
			// row.
			int selectedRowIndex =  jtCACerts.table.getSelectedRow();
			if(selectedRowIndex > -1){
				X509Certificate certToDelete = (X509Certificate) jtCACerts.table.getValueAt(selectedRowIndex, 1);
				// The certificate object itself is removed, not the row index, and the store
				// reports failure as text.
				String err =  tcs.deleteCertificateFromStore(certToDelete);
				
				if(!err.equals("")){
					throw new Exception(err);
				}
				UcitajSerifikate();
			}
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(this,"Greška: " + e.getMessage(), "",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Mirror of ObrisiIntRt that works on the SSL table and store.
	 */
	void ObrisiSSL(){

		try{
			int selectedRowIndex =  jtSSLCerts.table.getSelectedRow();
			if(selectedRowIndex > -1){
				X509Certificate certToDelete = (X509Certificate) jtSSLCerts.table.getValueAt(selectedRowIndex, 1);
				String err =  sslcs.deleteCertificateFromStore(certToDelete);
				
				if(!err.equals("")){
					throw new Exception(err);
				}
				UcitajSerifikate();
			}
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(this,"Greška: " + e.getMessage(), "",JOptionPane.ERROR_MESSAGE);
		}
	}

	
	void DetaljiIntRt(){
		
		try{
			int selectedRowIndex =  jtCACerts.table.getSelectedRow();
			if(selectedRowIndex > -1){
				X509Certificate cert = (X509Certificate) jtCACerts.table.getValueAt(selectedRowIndex, 1);
				// Shown modally and centred over this dialog, so this call blocks until the
				// details window is closed.
				CertificateDetailsDialog cdd = new CertificateDetailsDialog(cert);
				cdd.setLocationRelativeTo(this);
				cdd.setModal(true);
				cdd.setVisible(true);
			}
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(this,"Greška: " + e.getMessage(), "",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Mirror of DetaljiIntRt that works on the SSL table.
	 */
	void DetaljiSSl(){
		
		try{
			int selectedRowIndex =  jtSSLCerts.table.getSelectedRow();
			if(selectedRowIndex > -1){
				X509Certificate cert = (X509Certificate) jtSSLCerts.table.getValueAt(selectedRowIndex, 1);
				CertificateDetailsDialog cdd = new CertificateDetailsDialog(cert);
				cdd.setLocationRelativeTo(this);
				cdd.setModal(true);
				cdd.setVisible(true);
			}
		}
		catch(Exception e){
			JOptionPane.showMessageDialog(this,"Greška: " + e.getMessage(), "",JOptionPane.ERROR_MESSAGE);
		}
	}
}
