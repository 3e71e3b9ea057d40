/*
 * Holds the state of one auction parsed from XML and keeps it up to date as later XML messages
 * arrive. The constructor reads the auction header, an optional overall change rule and every
 * parameter, together with its ranges or qualifiers. PostaviNovaPravilaPromene later adds
 * per-parameter change rules to those same objects, matching them by parameter name. importujTablu
 * turns a board document into a new Tabla and a status string. Outgoing changes are built by
 * KreirajZahtevZaPromenuParametara and KreirajPregledParametaraZaSlanje, the previous-value pair
 * commits or rolls back current values, and result errors are spread onto parameters by name.
 */
package ess.Licitacija;

import NumberFormatter.ResourceBundleReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All fields are public and are changed in place by the methods below. ParametriLicitacije is the
 * list every method walks, and the parameter names in it act as lookup keys.
 */
public final class Licitacija {

    /**
     * Holds the last document given to the constructor or to PostaviNovaPravilaPromene; it is read
     * only during those calls.
     */
    Document licitacijaXml;
    /**
     * Holds the last board document passed to importujTablu.
     */
    Document tablaXml;

    public int IDNarucilac;

    public String NazivLicitacije;
    public Date NajavljenoVremeOtvaranja;
    public long VremeDoZatvaranjaUms;
    public LicitacijaPraviloPromeneParametara PraviloPromeneParametaraLicitacije;
    public ArrayList<ParametarLicitacije> ParametriLicitacije;
    /**
     * importujTablu only reads tabla, for the carried-over rank and for fallback rows; novaTabla
     * is rebuilt on every importujTablu call.
     */
    public Tabla tabla;
    public Tabla novaTabla;

    /**
     * Written as "true" or "false" into every change request.
     */
    public boolean emailAuditLogZaUcesnika;
    public String CCZaAuditLogUcesnika;

    /**
     * Reset to empty and then filled only from a result entry named Generalno.
     */
    public String GreskaRezultatPromeneParametara;

    public String StatusLicitacije;

    /**
     * Construction needs IDNarucilac, NazivLicitacije, NajavljenoVremeOtvaranja and
     * VremeDoZatvaranjaUmS, plus NazivParametraLicitacije, TipParametra and Ponder for each
     * parameter. Any failure inside is rethrown as a plain Exception with one fixed message,
     * whatever the original exception was.
     */
    public Licitacija(Document xmlUlazniParametri) throws Exception {
        try {
            licitacijaXml = xmlUlazniParametri;

            // getElementsByTagName searches all descendants, so this takes the first Licitacija
            // element at any depth. If there is none, the null leads to a NullPointerException on
            // the next line and then to the outer catch.
            Element elementLicitacija = (Element)licitacijaXml.getDocumentElement().getElementsByTagName("Licitacija").item(0);

            IDNarucilac = Integer.parseInt(elementLicitacija.getElementsByTagName("IDNarucilac").item(0).getTextContent());

            NazivLicitacije = elementLicitacija.getElementsByTagName("NazivLicitacije").item(0).getTextContent();

            // Date(int, int, ...) ocekuje godinu od 1900 i mesec od 0
            String NajavljenoVremeOtvaranjaString = elementLicitacija.getElementsByTagName("NajavljenoVremeOtvaranja").item(0).getTextContent();
            // The text must use fixed positions: year in characters 0-3, month 5-6, day 8-9, hour
            // 11-12, minute 14-15 and second 17-18. The separator characters between them are
            // never checked. The deprecated constructor reads these fields in the JVM's default
            // time zone.
            NajavljenoVremeOtvaranja = new Date(Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(0, 4)) - 1900,
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(5, 7)) - 1,
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(8, 10)),
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(11, 13)),
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(14, 16)),
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(17, 19)));

            // Read as a long here, while importujTablu reads the board field of the same name as
            // an int.
            VremeDoZatvaranjaUms = Long.parseLong(elementLicitacija.getElementsByTagName("VremeDoZatvaranjaUmS").item(0).getTextContent());

            try {
                // This search starts from the document root, not from elementLicitacija. If the
                // element or any of its three fields is missing or unparsable, the exception is
                // swallowed. The rule then keeps the object created on the next line, with only
                // the fields assigned before the failure.
                Element elementPraviloPromeneLicitacija = (Element) licitacijaXml.getDocumentElement().getElementsByTagName("PraviloPromeneParametaraLicitacije").item(0);

                PraviloPromeneParametaraLicitacije = new LicitacijaPraviloPromeneParametara();
                PraviloPromeneParametaraLicitacije.MinutPeriodaPocetak = Integer.parseInt(elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent());
                PraviloPromeneParametaraLicitacije.MinutPeriodaKraj = Integer.parseInt(elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaKraj").item(0).getTextContent());
                PraviloPromeneParametaraLicitacije.MaksimalniBrojParametaraKojiSeMenjaju = Integer.parseInt(elementPraviloPromeneLicitacija.getElementsByTagName("MaksimalniBrojParametaraKojiSeMenjaju").item(0).getTextContent());
            } catch (Exception ex) {}

            //Parametri

            NodeList nodeListParametri = licitacijaXml.getDocumentElement().getElementsByTagName("ParametarLicitacije");
            // These lists span the whole document and are tied to a parameter only by the text of
            // NazivParametraLicitacije. Ranges and qualifiers therefore attach correctly only when
            // parameter names are unique.
            NodeList nodeListPravilaPromeneZaParametar = licitacijaXml.getDocumentElement().getElementsByTagName("PraviloPromeneParametaraLicitacijeZaParametar");
            NodeList nodeListOpsezi = licitacijaXml.getDocumentElement().getElementsByTagName("ParametarLicitacijeListaOpsega");
            NodeList nodeListKvalifikatori = licitacijaXml.getDocumentElement().getElementsByTagName("ParametarLicitacijeListaKvalifikatora");

            ParametriLicitacije = new ArrayList<>();

            for (int i = 0; i < nodeListParametri.getLength(); i++) {

                ParametarLicitacije parametar = new ParametarLicitacije();

                //Osnovno

                parametar.NazivParametraLicitacije = ((Element)nodeListParametri.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent();
                parametar.TipParametra = ((Element)nodeListParametri.item(i)).getElementsByTagName("TipParametra").item(0).getTextContent();

                try {
                    // BigDecimal.valueOf(double) goes through Double.toString, so the text "1500"
                    // becomes 1500.0 and Detalji.MinVrednost reads "1500.0". A missing or
                    // non-numeric value sets -1 and leaves the Detalji text untouched.
                    parametar.MinVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("MinVrednost").item(0).getTextContent()));
                    parametar.Detalji.MinVrednost = String.valueOf(parametar.MinVrednost);
                } catch (Exception ex) { parametar.MinVrednost = BigDecimal.valueOf(-1);}
                try {
                    // Follows the same scheme as MinVrednost, with -1 marking a missing or invalid
                    // value.
                    parametar.MaxVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("MaxVrednost").item(0).getTextContent()));
                    parametar.Detalji.MaxVrednost = String.valueOf(parametar.MaxVrednost);
                } catch (Exception ex) { parametar.MaxVrednost = BigDecimal.valueOf(-1);}
                try {
                    // Boolean.parseBoolean returns true only for "true", ignoring case, and false
                    // for any other text. A missing element throws into the catch, which sets the
                    // same false.
                    parametar.ViseJeBolje = Boolean.parseBoolean(((Element) nodeListParametri.item(i)).getElementsByTagName("ViseJeBolje").item(0).getTextContent());
                } catch (Exception ex) { parametar.ViseJeBolje = false; }
                try {
                    parametar.MenjaSeNaLicitaciji = Boolean.parseBoolean(((Element) nodeListParametri.item(i)).getElementsByTagName("MenjaSeNaLicitaciji").item(0).getTextContent());
                } catch (Exception ex) { parametar.MenjaSeNaLicitaciji = false; }

                // Unlike the fields above, Ponder has no fallback, so a missing or non-numeric
                // value aborts the whole constructor.
                parametar.Ponder = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("Ponder").item(0).getTextContent()));
                parametar.Detalji.Ponder = String.valueOf(parametar.Ponder);

                //Pravilo

                for (int p = 0; p < nodeListPravilaPromeneZaParametar.getLength(); p++) {
                    if (parametar.NazivParametraLicitacije.equals(((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent()))
                        break;
                }

                //Neki parametri

                switch (parametar.TipParametra) {


                    case "C":

                        try {
                            // The current and previous values start equal, so an immediate
                            // VratiPrethodneVrednostiParametara changes nothing. If
                            // PocetnaVrednost is missing or invalid, neither value is assigned
                            // here.
                            parametar.VrednostParametra = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                            parametar.PrethodnaVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                        } catch (Exception ex) {}

                        parametar.ListaOpsega = new ArrayList<>();
                        String detaljiOpseg = "";

                        for (int c = 0; c < nodeListOpsezi.getLength(); c++) {

                            if (parametar.NazivParametraLicitacije.equals(((Element)nodeListOpsezi.item(c)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent())) {

                                ParametarLicitacijeOpseg opseg = new ParametarLicitacijeOpseg();

                                opseg.NazivParametraLicitacije = parametar.NazivParametraLicitacije;
                                opseg.VrednostOd = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListOpsezi.item(c)).getElementsByTagName("VrednostOd").item(0).getTextContent()));
                                opseg.VrednostDo = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListOpsezi.item(c)).getElementsByTagName("VrednostDo").item(0).getTextContent()));
                                opseg.VrednostZaOpseg = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListOpsezi.item(c)).getElementsByTagName("VrednostZaOpseg").item(0).getTextContent()));

                                parametar.ListaOpsega.add(opseg);

                                // Builds a summary such as "0.0-10.0; 10.0-20.0; " for the ranges
                                // 0-10 and 10-20, keeping the trailing separator. With no matching
                                // ranges it stays empty.
                                detaljiOpseg = detaljiOpseg + String.valueOf(opseg.VrednostOd) + "-" + String.valueOf(opseg.VrednostDo) + "; ";
                            }
                        }

                        parametar.Detalji.Opsezi = detaljiOpseg;

                        break;


                    case "D":

                        try {
                            // Works as in case C: an absent or invalid starting value leaves both
                            // values unassigned.
                            parametar.VrednostParametra = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                            parametar.PrethodnaVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                        } catch (Exception ex) {}

                        break;


                    case "I":

                        // Qualifiers are collected in document order from every qualifier element
                        // whose parameter name matches.
                        parametar.ListaKvalifikatora = new ArrayList<>();

                        for (int c = 0; c < nodeListKvalifikatori.getLength(); c++) {
                            if (parametar.NazivParametraLicitacije.equals(((Element)nodeListKvalifikatori.item(c)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent())) {

                                ParametarLicitacijeKvalifikator kvalifikator = new ParametarLicitacijeKvalifikator();

                                kvalifikator.NazivParametraLicitacije = parametar.NazivParametraLicitacije;
                                kvalifikator.NazivKvalifikatora = ((Element) nodeListKvalifikatori.item(c)).getElementsByTagName("NazivKvalifikatora").item(0).getTextContent();
                                kvalifikator.VrednostKvalifikatora = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListKvalifikatori.item(c)).getElementsByTagName("VrednostKvalifikatora").item(0).getTextContent()));

                                parametar.ListaKvalifikatora.add(kvalifikator);

                                //Pocetni kvalifikator postaje izabran
                                if (((Element) nodeListParametri.item(i)).getElementsByTagName("NazivKvalifikatoraPocetni").item(0).getTextContent().equals(kvalifikator.NazivKvalifikatora)) {
                                    // NazivKvalifikatoraPocetni must exist on the parameter, or
                                    // the constructor fails. If several qualifiers carry the
                                    // starting name, the last one wins; if none does, no qualifier
                                    // is selected and the value stays unassigned.
                                    parametar.NazivIzabranogKvalifikatora = kvalifikator.NazivKvalifikatora;
                                    parametar.NazivPrethodnoIzabranogKvalifikatora = kvalifikator.NazivKvalifikatora;
                                    parametar.VrednostParametra = kvalifikator.VrednostKvalifikatora;
                                    parametar.PrethodnaVrednost = kvalifikator.VrednostKvalifikatora;
                                }

                            }
                        }

                        break;
                }


                ParametriLicitacije.add(parametar);
            }

        } catch (Exception ex) { throw new Exception("Licitacija nije u toku.");}
    }


    /**
     * Unlike in the constructor, every field read here outside the optional rule parts is
     * mandatory, and exceptions reach the caller. Parameters processed before a failure stay
     * updated.
     */
    public void PostaviNovaPravilaPromene(Document xmlUlazniParametri) {

        // Replaces the stored document, so later reads of licitacijaXml see this one.
        licitacijaXml = xmlUlazniParametri;

        Element elementPraviloPromeneLicitacija = (Element) licitacijaXml.getDocumentElement().getElementsByTagName("PraviloPromeneParametaraLicitacije").item(0);

        // A fresh rule object replaces the old one before its fields are parsed, so a parse
        // failure leaves it only partly filled.
        PraviloPromeneParametaraLicitacije = new LicitacijaPraviloPromeneParametara();
        PraviloPromeneParametaraLicitacije.MinutPeriodaPocetak = Integer.parseInt(elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent());
        PraviloPromeneParametaraLicitacije.MinutPeriodaKraj = Integer.parseInt(elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaKraj").item(0).getTextContent());
        PraviloPromeneParametaraLicitacije.MaksimalniBrojParametaraKojiSeMenjaju = Integer.parseInt(elementPraviloPromeneLicitacija.getElementsByTagName("MaksimalniBrojParametaraKojiSeMenjaju").item(0).getTextContent());

        //Parametri

        NodeList nodeListParametri = licitacijaXml.getDocumentElement().getElementsByTagName("ParametarLicitacije");
        NodeList nodeListPravilaPromeneZaParametar = licitacijaXml.getDocumentElement().getElementsByTagName("PraviloPromeneParametaraLicitacijeZaParametar");

        for (int i = 0; i < nodeListParametri.getLength(); i++) {

            String nazivParametra = ((Element)nodeListParametri.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent();
            // A name in the document that is missing from ParametriLicitacije makes this lookup
            // return null, and the next statement then throws a NullPointerException.
            ParametarLicitacije parametar = VratiParametarPoNazivu(nazivParametra);

            // Mandatory here, whereas the constructor treated a missing value as false.
            parametar.MenjaSeNaLicitaciji = Boolean.parseBoolean(((Element) nodeListParametri.item(i)).getElementsByTagName("MenjaSeNaLicitaciji").item(0).getTextContent());

            //Pravilo

            for (int p = 0; p < nodeListPravilaPromeneZaParametar.getLength(); p++) {
                // Only the first rule with a matching name is applied. A parameter with no
                // matching rule keeps the PraviloPromene it had before.
                if (parametar.NazivParametraLicitacije.equals(((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent())) {

                    ParametarLicitacijePraviloPromene praviloPromeneZaParametar = new ParametarLicitacijePraviloPromene();

                    praviloPromeneZaParametar.NazivParametraLicitacije = parametar.NazivParametraLicitacije;
                    praviloPromeneZaParametar.MinutPeriodaPocetak = Integer.parseInt(((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent());

                    // SemaPromene, ObimPromene and MaksimalniBrojPromena are optional. When one is
                    // absent, the new rule keeps its default and the matching Detalji text keeps
                    // its earlier value.
                    if (((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("SemaPromene").getLength() > 0)
                        praviloPromeneZaParametar.SemaPromene = ((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("SemaPromene").item(0).getTextContent();
                    if (((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("ObimPromene").getLength() > 0) {
                        // Double.toString formatting applies here, so the text "5" gives an
                        // ObimPromene of 5.0 and a Detalji text of "5.0".
                        praviloPromeneZaParametar.ObimPromene = Double.parseDouble(((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("ObimPromene").item(0).getTextContent());
                        parametar.Detalji.ObimPromene = String.valueOf(praviloPromeneZaParametar.ObimPromene);
                    }
                    if (((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("MaksimalniBrojPromena").getLength() > 0) {
                        praviloPromeneZaParametar.MaksimalniBrojPromena = Integer.parseInt(((Element)nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("MaksimalniBrojPromena").item(0).getTextContent());
                        parametar.Detalji.MaxBrojPromena = String.valueOf(praviloPromeneZaParametar.MaksimalniBrojPromena);
                    }

                    parametar.PraviloPromene = praviloPromeneZaParametar;

                    break;
                }
            }
        }

    }


    /**
     * tabla is not reassigned here. It only supplies the carried-over rank and, when the board has
     * no Rang rows, the rows to copy.
     */
    public void importujTablu(Document xmlTabla) {

        Tabla staraTabla = tabla;

        tablaXml = xmlTabla;

        novaTabla = new Tabla();
        // Carries over the last known rank, so it survives a board with no row matching this
        // participant's own value.
        if (tabla != null) novaTabla.MojRang = tabla.MojRang;

        Element elementTabla = tablaXml.getDocumentElement();

        // Parsed with Boolean.parseBoolean, so any text other than "true" (ignoring case) gives
        // false.
        novaTabla.Prvorangirani = Boolean.parseBoolean(elementTabla.getElementsByTagName("Prvorangirani").item(0).getTextContent());

        //Rezultat

        novaTabla.IzracunataVrednostPonude = Double.parseDouble(((Element)elementTabla.getElementsByTagName("Rezultat").item(0)).getElementsByTagName("IzracunataVrednostPonude").item(0).getTextContent());

        //Promena

        novaTabla.VremePromene = elementTabla.getElementsByTagName("VremePromene").item(0).getTextContent();
        // Integer.parseInt is used here, so a value above 2147483647 throws.
        novaTabla.VremeDoZatvaranjaUmS = Integer.parseInt(elementTabla.getElementsByTagName("VremeDoZatvaranjaUmS").item(0).getTextContent());
        // Optional: a missing or invalid value is ignored, and the field keeps whatever the new
        // Tabla holds.
        try { novaTabla.MinutPeriodaPocetak = Integer.parseInt(elementTabla.getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent()); } catch (Exception ex) {}

        //Rang

        //Ako nije poslat, ostaviti prethodni rang

        NodeList nodeListRang = elementTabla.getElementsByTagName("Rang");

        if (nodeListRang.getLength() > 0) {
            for (int i = 0; i < nodeListRang.getLength(); i++) {

                TablaRangRed rangRed = new TablaRangRed();

                rangRed.RedniBroj = Integer.parseInt(((Element)nodeListRang.item(i)).getElementsByTagName("RedniBroj").item(0).getTextContent());
                rangRed.IzracunataVrednostPonude = Double.parseDouble(((Element)nodeListRang.item(i)).getElementsByTagName("IzracunataVrednostPonude").item(0).getTextContent());
                rangRed.RangPonude = Integer.parseInt(((Element)nodeListRang.item(i)).getElementsByTagName("RangPonude").item(0).getTextContent());

                // The own row is found by exact double equality with the board's own computed
                // value, so 1234.5 on both sides matches. Every equal row is flagged, and the rank
                // of the last one wins.
                if (rangRed.IzracunataVrednostPonude == novaTabla.IzracunataVrednostPonude) {
                    rangRed.ZaFarbanje = true;
                    novaTabla.MojRang = rangRed.RangPonude;
                }

                novaTabla.Rang.add(rangRed);
            }
        }
        else if (staraTabla != null) {
            // The old row objects themselves are added, not copies, so their ZaFarbanje flags
            // carry over unchanged.
            for (TablaRangRed rangRed : staraTabla.Rang) {
                novaTabla.Rang.add(rangRed);
            }
        }

        //Status

        StatusLicitacije = ((Element)elementTabla.getElementsByTagName("StatusLicitacije").item(0)).getElementsByTagName("Naziv").item(0).getTextContent();

    }

    /**
     * Builds a fresh document whose root and per-parameter children share the name
     * UcesnikLicitacijeVrednostParametra. Every parameter is included, whether or not
     * MenjaSeNaLicitaciji is set.
     */
    public Document KreirajZahtevZaPromenuParametara() throws ParserConfigurationException {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xmlParametriZahtev = dBuilder.newDocument();
            Element root = xmlParametriZahtev.createElement("UcesnikLicitacijeVrednostParametra");
            xmlParametriZahtev.appendChild(root);

            Element emailNotifikacijaElement = xmlParametriZahtev.createElement("EmailNotifikacija");
            root.appendChild(emailNotifikacijaElement);

            Element emailAuditLogZaUcesnikaElement = xmlParametriZahtev.createElement("EmailAuditLogZaUcesnika");
            emailAuditLogZaUcesnikaElement.setTextContent(String.valueOf(emailAuditLogZaUcesnika));
            Element ccZaAuditLogUcesnikaElement = xmlParametriZahtev.createElement("CCZaAuditLogUcesnika");
            // Under the DOM setTextContent rules, a null CC removes all content, so the element is
            // written empty.
            ccZaAuditLogUcesnikaElement.setTextContent(CCZaAuditLogUcesnika);

            emailNotifikacijaElement.appendChild(emailAuditLogZaUcesnikaElement);
            emailNotifikacijaElement.appendChild(ccZaAuditLogUcesnikaElement);

            for (ParametarLicitacije parametar : ParametriLicitacije) {

                Element ucesnikLicitacijeVrednostParametraElement = xmlParametriZahtev.createElement("UcesnikLicitacijeVrednostParametra");

                // Each child element sits in its own try, so a failing value drops only that
                // child, and the parameter element is still appended.
                try {
                    Element nazivParametraLicitacijeElement = xmlParametriZahtev.createElement("NazivParametraLicitacije");
                    nazivParametraLicitacijeElement.setTextContent(parametar.NazivParametraLicitacije);
                    ucesnikLicitacijeVrednostParametraElement.appendChild(nazivParametraLicitacijeElement);
                } catch (Exception ex) {
                }

                try {
                    Element tekucaVrednostElement = xmlParametriZahtev.createElement("TekucaVrednost");
                    // toPlainString avoids exponent form, so a BigDecimal of 1.5E+3 is written as
                    // 1500. A null value throws inside the try, and TekucaVrednost is then omitted
                    // for that parameter.
                    tekucaVrednostElement.setTextContent(parametar.VrednostParametra.toPlainString());
                    ucesnikLicitacijeVrednostParametraElement.appendChild(tekucaVrednostElement);
                } catch (Exception ex) {
                }

                try {
                    Element nazivKvalifikatoraTekuciElement = xmlParametriZahtev.createElement("NazivKvalifikatoraTekuci");
                    // Parameters without a selected qualifier have a null name here, which
                    // produces an empty NazivKvalifikatoraTekuci element rather than no element.
                    nazivKvalifikatoraTekuciElement.setTextContent(parametar.NazivIzabranogKvalifikatora);
                    ucesnikLicitacijeVrednostParametraElement.appendChild(nazivKvalifikatoraTekuciElement);
                } catch (Exception ex) {
                }

                root.appendChild(ucesnikLicitacijeVrednostParametraElement);
            }

        return xmlParametriZahtev;
    }

    /**
     * Lists only parameters with MenjaSeNaLicitaciji set, one "name: value" line each, each ending
     * in CRLF. It returns an empty string when no parameter qualifies.
     */
    public String KreirajPregledParametaraZaSlanje() throws ParserConfigurationException {

        String parametriPregled = "";

        for (ParametarLicitacije parametar : ParametriLicitacije) {
            if (parametar.MenjaSeNaLicitaciji) {

                parametriPregled = parametriPregled + parametar.NazivParametraLicitacije + ": ";

                // A failure in here, such as a null VrednostParametra, is swallowed and leaves the
                // line with only the name and the colon.
                try {

                    // A selected qualifier name takes precedence over the numeric value, whatever
                    // the parameter type.
                    if (parametar.NazivIzabranogKvalifikatora != null) {
                        parametriPregled = parametriPregled + parametar.NazivIzabranogKvalifikatora;
                    }
                    else {
                        switch (parametar.TipParametra) {
                            case "C":
                                // intValue truncates toward zero, so 12.7 is shown as 12.
                                parametriPregled = parametriPregled + parametar.VrednostParametra.intValue();
                                break;
                            default:
                                parametriPregled = parametriPregled + ResourceBundleReference.formatBigDecimal(parametar.VrednostParametra);
                                break;
                        }
                    }

                } catch (Exception ex) { }

                parametriPregled = parametriPregled + "\r\n";
            }
        }

        return parametriPregled;
    }


    /**
     * Rolls back each parameter's value and selected qualifier to the snapshot taken at
     * construction or by PostaviNoveVrednostiParametaraKaoPrethodne. Only references are copied;
     * BigDecimal and String are immutable, so the current value cannot change the snapshot.
     */
    public void VratiPrethodneVrednostiParametara() {
        for (ParametarLicitacije parametar : ParametriLicitacije) {
            parametar.VrednostParametra = parametar.PrethodnaVrednost;
            parametar.NazivIzabranogKvalifikatora = parametar.NazivPrethodnoIzabranogKvalifikatora;
        }
    }

    /**
     * VrednostParametra and NazivIzabranogKvalifikatora are copied as previous.
     */
    public void PostaviNoveVrednostiParametaraKaoPrethodne() {
        // This is the commit step for the rollback above: once it has run, a rollback restores
        // exactly these values.
        for (ParametarLicitacije parametar : ParametriLicitacije) {
            parametar.PrethodnaVrednost = parametar.VrednostParametra;
            parametar.NazivPrethodnoIzabranogKvalifikatora = parametar.NazivIzabranogKvalifikatora;
        }
    }


    /**
     * Each result element needs NazivParametraLicitacije and Poruka. The name Generalno sends the
     * message to GreskaRezultatPromeneParametara; any other name sends it to that parameter's
     * Greska.
     */
    public void PostaviGreskePriPokusajuPromeneParametara(NodeList nodeListRezultat) {

        // Clearing everything first keeps errors from an earlier attempt out of this one.
        GreskaRezultatPromeneParametara = "";

        for (ParametarLicitacije parametar : ParametriLicitacije) {
            parametar.Greska = "";
        }

        for (int i = 0; i < nodeListRezultat.getLength(); i++) {

            if (((Element)nodeListRezultat.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent().equals("Generalno")) {

                GreskaRezultatPromeneParametara = ((Element)nodeListRezultat.item(i)).getElementsByTagName("Poruka").item(0).getTextContent();
            } else {

                // An unknown name makes the lookup return null, and the resulting
                // NullPointerException propagates with earlier entries already applied. A later
                // entry for the same name overwrites an earlier one.
                VratiParametarPoNazivu(((Element)nodeListRezultat.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent()).Greska = ((Element)nodeListRezultat.item(i)).getElementsByTagName("Poruka").item(0).getTextContent();

            }
        }

    }


    /**
     * Scans the list in order, comparing names case-sensitively, and returns the first parameter
     * whose name matches. It returns null when none matches, including when the argument is null.
     */
    public ParametarLicitacije VratiParametarPoNazivu(String NazivParametra) {

        for (ParametarLicitacije parametar : ParametriLicitacije) {
            if (parametar.NazivParametraLicitacije.equals(NazivParametra))
                return parametar;
        }

        return null;
    }


}
