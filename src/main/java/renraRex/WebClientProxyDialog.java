/*
 * Swing dialog that edits the HTTP proxy settings kept in the shared Config store under the keys
 * useProxy, useProxyAuth, proxyAddress, proxyPort, proxyUsername and proxyPassword. The
 * constructor places every control at fixed pixel positions and then loads saved values into them.
 * Two checkboxes drive which fields are editable: address and port follow the proxy checkbox, and
 * username and password are editable only when both checkboxes are selected. Potvrdi writes all
 * six keys back and closes the dialog. Odustani closes it without writing anything.
 */
package renraRex;

import Signing.Config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Non-modal dialog; the caller shows it, and it hides and disposes itself on either button.
 */
public class WebClientProxyDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JCheckBox chkKoristiProxy; 
	private JCheckBox chkKoristiUsernamePasswordAutentifikaciju;
	private JTextField tfProxyAddress;
	private JTextField tfProxyPort;
	private JTextField tfProxyUsername;
	private JPasswordField tfProxyPassword;
	/**
	 * Raw strings read from Config by PostaviVrednostiIzCfg; null when a key has no value. Potvrdi
	 * reads the widgets, not these fields.
	 */
	String proxyAddr;
	String proxyPort;
	String proxyUsername;
	String proxyPassword;
	String useProxy;
	String useProxyAuth;
	
	/**
	 * Create the dialog.
	 */
	public WebClientProxyDialog() {
		
		setResizable(false);
		setTitle("Podešavanja Web Proxy-a");
		setBounds(6, 105, 450, 243);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Absolute positioning: every child needs setBounds, or it has zero size and does not
		// appear.
		contentPanel.setLayout(null);
		{
			JLabel lblProxyServerAddress = new JLabel("Adresa proxy servera:");
			lblProxyServerAddress.setBounds(10, 29, 146, 21);
			contentPanel.add(lblProxyServerAddress);
		}
		{
			JLabel lblProxyServerPort = new JLabel("Port proxy servera:");
			lblProxyServerPort.setBounds(10, 56, 146, 21);
			contentPanel.add(lblProxyServerPort);
		}
		{
			JLabel lblUsername = new JLabel("Korisnicko ime:");
			lblUsername.setBounds(10, 114, 115, 21);
			contentPanel.add(lblUsername);
		}
		{
			JLabel lblLozinka = new JLabel("Lozinka:");
			lblLozinka.setBounds(10, 142, 115, 21);
			contentPanel.add(lblLozinka);
		}
		{
			chkKoristiProxy = new JCheckBox("Koristi proxy pode\u0161avanja");
			// Keeps the enabled state consistent. Turning the proxy off also disables the auth
			// checkbox and credential fields but keeps their contents and selection. Turning it
			// back on restores credential editing only if the auth checkbox is still selected.
			chkKoristiProxy.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if(chkKoristiProxy.isSelected()) {
						tfProxyAddress.setEnabled(true); 
						tfProxyPort.setEnabled(true);
						chkKoristiUsernamePasswordAutentifikaciju.setEnabled(true);
						if(chkKoristiUsernamePasswordAutentifikaciju.isSelected()){
							tfProxyUsername.setEnabled(true);
							tfProxyPassword.setEnabled(true);
						}else{
							tfProxyUsername.setEnabled(false); 
							tfProxyPassword.setEnabled(false);
						}
					}else {
						tfProxyAddress.setEnabled(false); 
						tfProxyPort.setEnabled(false);
						tfProxyUsername.setEnabled(false); 
						tfProxyPassword.setEnabled(false);
						chkKoristiUsernamePasswordAutentifikaciju.setEnabled(false);
					}
				}
			});
			chkKoristiProxy.setBounds(6, 7, 174, 23);
			contentPanel.add(chkKoristiProxy);
		}
		{
			chkKoristiUsernamePasswordAutentifikaciju = new JCheckBox("Koristi autentifikaciju za proxy server");
			// Only toggles the credential fields; while the proxy checkbox is off, this checkbox
			// itself is disabled, so the user cannot reach this path.
			chkKoristiUsernamePasswordAutentifikaciju.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					if(chkKoristiUsernamePasswordAutentifikaciju.isSelected()) {
						tfProxyUsername.setEnabled(true); 
						tfProxyPassword.setEnabled(true);
					}else {
						tfProxyUsername.setEnabled(false); 
						tfProxyPassword.setEnabled(false);
					}
				}
			});
			chkKoristiUsernamePasswordAutentifikaciju.setBounds(6, 85, 240, 23);
			contentPanel.add(chkKoristiUsernamePasswordAutentifikaciju);
		}
		{
			tfProxyAddress = new JTextField();
			tfProxyAddress.setBounds(166, 29, 139, 25);
			contentPanel.add(tfProxyAddress);
			tfProxyAddress.setColumns(10);
		}
		{
			tfProxyPort = new JTextField();
			tfProxyPort.setColumns(10);
			tfProxyPort.setBounds(166, 57, 139, 25);
			contentPanel.add(tfProxyPort);
		}
		{
			tfProxyUsername = new JTextField();
			tfProxyUsername.setColumns(10);
			tfProxyUsername.setBounds(166, 114, 139, 25);
			contentPanel.add(tfProxyUsername);
		}
		{
			tfProxyPassword = new JPasswordField();
			tfProxyPassword.setColumns(10);
			tfProxyPassword.setBounds(166, 142, 139, 25);
			contentPanel.add(tfProxyPassword);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Potvrdi");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						/*
						 * 	store settings for use proxy and use proxy username password authentification,
						 *  proxy address, port, username and password
						 *  close dialog and return to main window
						 */
						Config.PostaviKonfiguracioniElement("useProxyAuth",String.valueOf(chkKoristiUsernamePasswordAutentifikaciju.isSelected()));
						Config.PostaviKonfiguracioniElement("useProxy",String.valueOf(chkKoristiProxy.isSelected()));
						Config.PostaviKonfiguracioniElement("proxyAddress", tfProxyAddress.getText()); 
						// The port is stored exactly as typed, with no check. The web client later
						// parses it with Integer.valueOf, so text such as "abc" makes client
						// construction fail once the proxy is enabled.
						Config.PostaviKonfiguracioniElement("proxyPort", tfProxyPort.getText());
						Config.PostaviKonfiguracioniElement("proxyUsername", tfProxyUsername.getText());
						// getPassword returns a char array; String.valueOf turns it into the text
						// stored in Config.
						String password = String.valueOf(tfProxyPassword.getPassword());
						Config.PostaviKonfiguracioniElement("proxyPassword", password);
						
						Zatvori();
					}

					
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter anywhere in the dialog triggers Potvrdi and saves.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Odustani");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						/*
						 * Do not store settings and close the dialog
						 */
						Zatvori();
					}
					
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
			
		// Must run after all controls exist, because it dereferences every field and checkbox
		// created above.
		PostaviVrednostiIzCfg();
	}

	/**
	 * Hides and then releases the dialog's native resources; both buttons end here.
	 */
	void Zatvori() {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Copies saved Config values into the widgets. Values absent from Config leave the matching
	 * widget at its default: an empty field or an unchecked box.
	 */
	void PostaviVrednostiIzCfg() {
		proxyAddr =Config.VratiVrednostKonfiguracionogElementa("proxyAddress"); 
		proxyPort = Config.VratiVrednostKonfiguracionogElementa("proxyPort");
		proxyUsername = Config.VratiVrednostKonfiguracionogElementa("proxyUsername");
		proxyPassword = Config.VratiVrednostKonfiguracionogElementa("proxyPassword");
		useProxy = Config.VratiVrednostKonfiguracionogElementa("useProxy");
		useProxyAuth = Config.VratiVrednostKonfiguracionogElementa("useProxyAuth");
		
		if(proxyAddr != null ) {
			tfProxyAddress.setText(proxyAddr);
		}if(proxyPort != null ) {
			tfProxyPort.setText(proxyPort);
		}if(proxyUsername != null ) {
			tfProxyUsername.setText(proxyUsername);
		}if(proxyPassword != null ) {
			tfProxyPassword.setText(proxyPassword);
		}
		if(useProxy != null) {
			try {
				// parseBoolean yields true only for "true" in any letter case; any other text
				// unchecks the box.
				chkKoristiProxy.setSelected(Boolean.parseBoolean(useProxy));
			}catch(Exception e) {
				
			}
		}if(useProxyAuth != null) {
			try {
				chkKoristiUsernamePasswordAutentifikaciju.setSelected(Boolean.parseBoolean(useProxyAuth));
			}catch(Exception e) {
				
			}
		}
		
		// Applied explicitly because setSelected fires a change event only when the state actually
		// changes. With a saved "false" the box stays unchecked, no listener runs, and without
		// this block the fields would stay enabled.
		if(chkKoristiProxy.isSelected()) {
			tfProxyAddress.setEnabled(true); 
			tfProxyPort.setEnabled(true);
			chkKoristiUsernamePasswordAutentifikaciju.setEnabled(true);
			if(chkKoristiUsernamePasswordAutentifikaciju.isSelected()) {
				tfProxyUsername.setEnabled(true);
				tfProxyPassword.setEnabled(true);
			}else{
				tfProxyUsername.setEnabled(false);
				tfProxyPassword.setEnabled(false);
			}
		}else {
			tfProxyAddress.setEnabled(false); 
			tfProxyPort.setEnabled(false);
			tfProxyUsername.setEnabled(false); 
			tfProxyPassword.setEnabled(false);
			chkKoristiUsernamePasswordAutentifikaciju.setEnabled(false);
		}
		
	}
}
