/*
 * Shared helpers for the GUI tests. pripremi prepares the card files and the AuctionService once
 * per JVM by running stubs/setup.sh. naEdt runs code on the event thread, cekaj polls until a
 * condition holds, and dijalog, nadji and nadjiDugme find dialogs, components and buttons by title
 * or text. Clicks and menu choices are posted with invokeLater, so a dialog the click opens cannot
 * hold the test thread; the test then waits for that dialog with dijalog and works it through
 * naEdt. Each Main opened through otvoriMain is kept in prozori so that zatvoriProzore can log it
 * out and dispose it together with all dialogs.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import standin.AuctionService;

/**
 * The test environment: the card, keys and stores made by stubs/setup.sh, the service stand-in
 * on loopback, and helpers that work the windows as a user does.
 */
final class Okruzenje {

    /**
     * Folder that setup.sh fills with the card files; SertifikatiTest loads ca.cer, ponudjac.cer
     * and service.cer from here.
     */
    static final File KARTICA = new File("target/card");
    static final String LINK_TIP1 = "https://localhost:8443/7C9E6679-7425-40DE-944B-E07FC1F90AE7";
    static final String LINK_TIP2 = "https://localhost:8443/0F8FAD5B-D9CB-469F-A165-70867728950E";
    /**
     * Started once and then shared by every caller of pripremi; the synchronized method guards its
     * creation.
     */
    static AuctionService servis;

    /** Main's working folder: the folder of licitacija.jar, as Main itself works it out. */
    static File radniFolder() throws Exception {
        // The code source of Main is the jar (or classes folder) it was loaded from; its parent
        // folder is where cfg.xml, DebugLog and the SSL store are looked for.
        return new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    }

    /**
     * setup.sh runs only on the first call. A nonzero exit throws before servis is set, so a later
     * call tries the setup again.
     */
    static synchronized AuctionService pripremi() throws Exception {
        if (servis == null) {
            Process setup = new ProcessBuilder("bash", "stubs/setup.sh", KARTICA.getPath(), radniFolder().getPath()).inheritIO().start();
            if (setup.waitFor() != 0)
                throw new IllegalStateException("stubs/setup.sh failed");
            servis = new AuctionService(KARTICA).start();
        }
        return servis;
    }

    /**
     * Runs the job with invokeAndWait and hands back its result. An Exception from the job is
     * caught on the event thread and rethrown here unchanged instead of arriving wrapped. This
     * must not be called from the event thread itself, where invokeAndWait throws an Error.
     */
    static <T> T naEdt(Callable<T> posao) throws Exception {
        AtomicReference<T> rezultat = new AtomicReference<>();
        AtomicReference<Exception> greska = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                rezultat.set(posao.call());
            } catch (Exception e) {
                greska.set(e);
            }
        });
        if (greska.get() != null)
            throw greska.get();
        return rezultat.get();
    }

    /**
     * Checks the condition on the event thread every 100 ms for up to 60 seconds. On timeout the
     * AssertionError lists each showing dialog's title and JOptionPane message, which usually
     * reveals an unexpected error dialog.
     */
    static void cekaj(BooleanSupplier uslov, String sta) throws Exception {
        long kraj = System.currentTimeMillis() + 60000;
        while (!naEdt(uslov::getAsBoolean)) {
            if (System.currentTimeMillis() > kraj) {
                StringBuilder prozori = new StringBuilder();
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing())
                        prozori.append(" [").append(((Dialog) w).getTitle()).append(": ")
                                .append(nadji(w, JOptionPane.class, null) == null ? "" : nadji(w, JOptionPane.class, null).getMessage()).append("]");
                throw new AssertionError("Nije se desilo: " + sta + prozori);
            }
            Thread.sleep(100);
        }
    }

    /** Waits for a showing dialog with the given title. */
    static Dialog dijalog(String naslov) throws Exception {
        // Once a match is stored it stays stored. If several showing dialogs share the title, the
        // last one in Window.getWindows order is returned.
        AtomicReference<Dialog> nadjen = new AtomicReference<>();
        cekaj(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && naslov.equals(((Dialog) w).getTitle()))
                    nadjen.set((Dialog) w);
            return nadjen.get() != null;
        }, "dijalog " + naslov);
        return nadjen.get();
    }

    /** The message of a showing JOptionPane dialog. */
    static String poruka(Dialog d) throws Exception {
        // Expects a JOptionPane inside the dialog; without one nadji returns null and this throws
        // NullPointerException.
        return naEdt(() -> String.valueOf(nadji(d, JOptionPane.class, null).getMessage()));
    }

    /**
     * Pre-order depth-first search. The text is compared with getText for Swing buttons, getLabel
     * for AWT Buttons and getName for anything else; for example, the JTextField "link za pristup"
     * is matched by its name. A null text accepts the first component of the class.
     */
    @SuppressWarnings("unchecked")
    static <T extends Component> T nadji(Component u, Class<T> klasa, String tekst) {
        if (klasa.isInstance(u) && (tekst == null || tekst.equals(u instanceof AbstractButton ? ((AbstractButton) u).getText()
                : u instanceof Button ? ((Button) u).getLabel() : u.getName())))
            return (T) u;
        if (u instanceof Container)
            for (Component c : ((Container) u).getComponents()) {
                T t = nadji(c, klasa, tekst);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Presses a button (Swing or AWT) later on the event thread, as a click does. */
    static void klikni(Component u, String tekst) {
        // A missing button fails at once, but the click itself is not awaited, so callers wait on
        // its effect with cekaj or dijalog.
        Component b = nadjiDugme(u, tekst);
        if (b == null)
            throw new AssertionError("Nema dugmeta " + tekst);
        SwingUtilities.invokeLater(() -> {
            // AWT Button has no doClick, so each listener is called directly with an
            // ACTION_PERFORMED event whose command is the button text.
            if (b instanceof AbstractButton)
                ((AbstractButton) b).doClick();
            else
                for (ActionListener l : ((Button) b).getActionListeners())
                    l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, tekst));
        });
    }

    static Component nadjiDugme(Component u, String tekst) {
        // Swing buttons are searched first; AWT Buttons are found only when no Swing button has
        // that text.
        Component b = nadji(u, AbstractButton.class, tekst);
        return b != null ? b : nadji(u, Button.class, tekst);
    }

    /** Chooses a menu item, later on the event thread, as a click does. */
    static void izaberi(Main main, String meni, String stavka) {
        JMenuBar bar = main.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(meni))
                for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
                    if (bar.getMenu(i).getItem(j).getText().equals(stavka)) {
                        JMenuItem item = bar.getMenu(i).getItem(j);
                        SwingUtilities.invokeLater(item::doClick);
                        return;
                    }
        throw new AssertionError("Nema stavke " + stavka);
    }

    /** Enters the PIN in the PIN dialog and confirms it. */
    static void unesiPin(String pin) throws Exception {
        Dialog d = dijalog("Unesite PIN kod");
        naEdt(() -> {
            // The PIN field is the first AWT TextField found in the dialog.
            nadji(d, TextField.class, null).setText(pin);
            return null;
        });
        klikni(d, "Potvrdi");
    }

    /** Closes a message dialog with its OK button and returns its message. */
    static String potvrdiPoruku(String naslov) throws Exception {
        Dialog d = dijalog(naslov);
        // The message is read before OK is pressed, because the dialog's contents go away once it
        // closes.
        String poruka = poruka(d);
        klikni(d, "OK");
        // Waiting for the close keeps a later dijalog call with the same title from finding this
        // dialog again.
        cekaj(() -> !d.isShowing(), "zatvaranje " + naslov);
        return poruka;
    }

    @SuppressWarnings("unchecked")
    static <T> T polje(Object objekat, String ime) {
        try {
            Field f = objekat.getClass().getDeclaredField(ime);
            f.setAccessible(true);
            return (T) f.get(objekat);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only changed inside naEdt, in otvoriMain and zatvoriProzore, so every access happens on the
     * event thread.
     */
    static final List<Main> prozori = new ArrayList<>();

    static Main otvoriMain() throws Exception {
        return naEdt(() -> {
            Main m = new Main();
            m.setVisible(true);
            prozori.add(m);
            return m;
        });
    }

    /** Logs out silently, as leaving the program does, and closes every window the test opened. */
    static void zatvoriProzore() throws Exception {
        naEdt(() -> {
            for (Main m : prozori) {
                m.DeaktivirajOneTimeLink(true, true);
                m.dispose();
            }
            prozori.clear();
            // After the tracked windows, every remaining dialog is disposed too, so none carries
            // over into the next test.
            for (Window w : Window.getWindows())
                if (w instanceof Dialog)
                    w.dispose();
            return null;
        });
    }
}
