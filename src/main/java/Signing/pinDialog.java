/*
 * Modal dialog that asks for a PIN with masked input and records whether the user confirmed.
 * Confirming by button or Enter stores the typed text in pass, clears the field and hides the
 * dialog. Cancelling by button or Escape only hides it. Because the dialog is modal, the caller's
 * setVisible(true) returns once it is hidden, and then okispressed and pass can be read.
 */
package Signing;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

public class pinDialog extends JDialog implements ActionListener {

	/**
	 * True only when the last close was a confirm; a cancel leaves pass holding whatever it held
	 * before.
	 */
	boolean okispressed = false;
	Button ok, can;
	TextField password;
	public String pass;
	Label lmessage;

	pinDialog(Frame frame) {
		super(frame, "Unesite PIN kod", true);
		setLayout(new FlowLayout());
		password = new TextField(15);
		password.setEchoChar('*');
		add(new Label("PIN"));
		add(password);
		addOKCancelPanel();
		lmessage = new Label("");
		add(lmessage);
		createFrame();
		pack();

	}

	void addOKCancelPanel() {
		Panel p = new Panel();
		p.setLayout(new FlowLayout());
		createButtons(p);
		add(p);
	}

	void createButtons(Panel p) {
		p.add(ok = new Button("Potvrdi"));
		ok.addActionListener(this);
		p.add(can = new Button("Odustani"));
		can.addActionListener(this);

		KeyboardFocusManager kfm = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		// The dispatcher is registered with the application-wide focus manager, so it sees Enter
		// and Escape presses in any window. It returns false, so those keys still reach their
		// normal target.
		kfm.addKeyEventDispatcher(new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				boolean keyHandled = false;
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						okispressed = true;
						setVisible(false);
						pass = password.getText();
						password.setText("");
					} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						okispressed = false;
						setVisible(false);
					}
				}
				return keyHandled;
			}
		});
	}

	void createFrame() {
		Dimension d = getToolkit().getScreenSize();
		setLocation(d.width / 4, d.height / 3);
		setSize(new Dimension(300, 110));
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == ok) {
			okispressed = true;
			setVisible(false);
			pass = password.getText();
			password.setText("");
		} else if (ae.getSource() == can) {
			okispressed = false;
			setVisible(false);
		} else {
			okispressed = false;
			setVisible(false);
		}

	}

	public void setMessage(String text) {
		lmessage.setText(text);
		// The size is set again after the label changes, which keeps the dialog at its fixed
		// 300x110.
		setSize(new Dimension(300, 110));
		repaint();
	}

}
