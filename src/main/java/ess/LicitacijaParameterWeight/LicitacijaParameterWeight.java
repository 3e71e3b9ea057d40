/*
 * Parses an auction description XML into a list of weighted bid parameters and keeps them in sync
 * with the server during bidding. The constructor builds the parameters with their ranges,
 * qualifiers and starting values. PostaviNovaPravilaPromene and
 * PostaviGreskePriPokusajuPromeneParametara later update those same objects, found by name through
 * VratiParametarPoNazivu, so they need the constructor to have run first. importujTablu turns a
 * ranking-table XML into a fresh TablaParameterWeight. KreirajZahtevZaPromenuParametara writes the
 * current values back out as XML. Each parameter holds a current and a previous value, which the
 * two bulk methods at the end commit or roll back.
 */
package ess.LicitacijaParameterWeight;

import NumberFormatter.ResourceBundleReference;

import ess.LicitacijaBase.LicitacijaBase;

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
 * Fields such as licitacijaXml, tablaXml, IDNarucilac and StatusLicitacije are assigned here but
 * are not declared in this class, so they come from LicitacijaBase.
 */
public final class LicitacijaParameterWeight extends LicitacijaBase {

    /**
     * Table from an earlier import; importujTablu reads it to carry over MojRang and, when the new
     * XML has no rank rows, the old rows.
     */
    public TablaParameterWeight tabla;
    /**
     * Result of the latest importujTablu call, rebuilt from scratch on each call.
     */
    public TablaParameterWeight novaTabla;
    /**
     * Auction-wide change rule; it stays null if the constructor's optional block fails before
     * creating it.
     */
    public LicitacijaPraviloPromeneParametara PraviloPromeneParametaraLicitacije;
    /**
     * Parameters in the order their ParametarLicitacije elements appear in the document; name
     * lookups return the first match.
     */
    public ArrayList<ParametarLicitacije> ParametriLicitacije;
    /**
     * General error text from the last change attempt, reset to an empty string by
     * PostaviGreskePriPokusajuPromeneParametara.
     */
    public String GreskaRezultatPromeneParametara;

    /**
     * Any failure in the required parts (a missing Licitacija element, an unparsable IDNarucilac,
     * date or Ponder) reaches the outer catch and becomes one generic exception, and the original
     * cause is dropped.
     */
    public LicitacijaParameterWeight(Document xmlUlazniParametri) throws Exception {
        try {
            licitacijaXml = xmlUlazniParametri;

            // Only the first Licitacija element under the root is used; later ones are ignored.
            Element elementLicitacija = (Element) licitacijaXml.getDocumentElement()
                    .getElementsByTagName("Licitacija").item(0);
            IDNarucilac = Integer.parseInt(elementLicitacija.getElementsByTagName("IDNarucilac").item(0).getTextContent());
            NazivLicitacije = elementLicitacija.getElementsByTagName("NazivLicitacije").item(0).getTextContent();
            String NajavljenoVremeOtvaranjaString = elementLicitacija
                    .getElementsByTagName("NajavljenoVremeOtvaranja").item(0).getTextContent();
            // The text is cut at fixed positions, so it must be laid out as year, month, day,
            // hour, minute and second with one separator between fields, as in a
            // yyyy-MM-ddTHH:mm:ss form. The deprecated Date constructor takes the year minus 1900
            // and a zero-based month, so a month of "03" is passed as 2. The result is in the
            // JVM's local time zone.
            NajavljenoVremeOtvaranja = new Date(
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(0, 4)) - 1900,
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(5, 7)) - 1,
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(8, 10)),
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(11, 13)),
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(14, 16)),
                    Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(17, 19)));
            VremeDoZatvaranjaUms = Long.parseLong(
                    elementLicitacija.getElementsByTagName("VremeDoZatvaranjaUmS").item(0).getTextContent()
            );


            // The auction-wide change rule is optional. If the element or one of its children is
            // missing, the exception is swallowed here. The rule object may then already exist
            // with only the fields parsed before the failure.
            try {
                Element elementPraviloPromeneLicitacija = (Element) licitacijaXml.getDocumentElement()
                        .getElementsByTagName("PraviloPromeneParametaraLicitacije").item(0);
                PraviloPromeneParametaraLicitacije = new LicitacijaPraviloPromeneParametara();
                PraviloPromeneParametaraLicitacije.MinutPeriodaPocetak = Integer.parseInt(
                        elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent()
                );
                PraviloPromeneParametaraLicitacije.MinutPeriodaKraj = Integer.parseInt(
                        elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaKraj").item(0).getTextContent()
                );
                PraviloPromeneParametaraLicitacije.MaksimalniBrojParametaraKojiSeMenjaju = Integer.parseInt(
                        elementPraviloPromeneLicitacija.getElementsByTagName("MaksimalniBrojParametaraKojiSeMenjaju").item(0).getTextContent()
                );
            } catch (Exception e) {
                //LICITACIJA OVO NEMA
            }


            // These lists are searched across the whole document and matched to each parameter by
            // its NazivParametraLicitacije text, so their position in the XML does not matter.
            NodeList nodeListParametri = licitacijaXml.getDocumentElement()
                    .getElementsByTagName("ParametarLicitacije");

            NodeList nodeListPravilaPromeneZaParametar = licitacijaXml.getDocumentElement()
                    .getElementsByTagName("PraviloPromeneParametaraLicitacijeZaParametar");
            NodeList nodeListOpsezi = licitacijaXml.getDocumentElement()
                    .getElementsByTagName("ParametarLicitacijeListaOpsega");
            NodeList nodeListKvalifikatori = licitacijaXml.getDocumentElement()
                    .getElementsByTagName("ParametarLicitacijeListaKvalifikatora");
            this.ParametriLicitacije = new ArrayList<>();
            for (int i = 0; i < nodeListParametri.getLength(); i++) {
                ParametarLicitacije parametar = new ParametarLicitacije();
                parametar.NazivParametraLicitacije = ((Element) nodeListParametri.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent();
                parametar.TipParametra = ((Element) nodeListParametri.item(i)).getElementsByTagName("TipParametra").item(0).getTextContent();
                try {
                    // Numbers go through double before BigDecimal.valueOf, so "5" becomes 5.0 and
                    // prints as "5.0" in Detalji. A missing or unparsable minimum, or maximum
                    // below, falls back to the sentinel -1.
                    parametar.MinVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("MinVrednost").item(0).getTextContent()));
                    parametar.Detalji.MinVrednost = String.valueOf(parametar.MinVrednost);
                } catch (Exception ex) {
                    parametar.MinVrednost = BigDecimal.valueOf(-1);
                }
                try {
                    parametar.MaxVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("MaxVrednost").item(0).getTextContent()));
                    parametar.Detalji.MaxVrednost = String.valueOf(parametar.MaxVrednost);
                } catch (Exception ex) {
                    parametar.MaxVrednost = BigDecimal.valueOf(-1);
                }
                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, or a missing tag caught below, gives false.
                    parametar.ViseJeBolje = Boolean.parseBoolean(((Element) nodeListParametri.item(i)).getElementsByTagName("ViseJeBolje").item(0).getTextContent());
                } catch (Exception ex) {
                    parametar.ViseJeBolje = false;
                }
                try {
                    parametar.MenjaSeNaLicitaciji = Boolean.parseBoolean(((Element) nodeListParametri.item(i)).getElementsByTagName("MenjaSeNaLicitaciji").item(0).getTextContent());
                } catch (Exception ex) {
                    parametar.MenjaSeNaLicitaciji = false;
                }
                // Ponder has no local catch, so a parameter without a weight makes the whole
                // constructor fail.
                parametar.Ponder = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("Ponder").item(0).getTextContent()));
                parametar.Detalji.Ponder = String.valueOf(parametar.Ponder);
                int p = 0;
                while (p < nodeListPravilaPromeneZaParametar.getLength()) {
                    if (parametar.NazivParametraLicitacije.equals(((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent())) {
                        break;
                    }
                    p++;
                }

                // The type code picks how the starting value is found. "C" and "D" read
                // PocetnaVrednost directly, "I" takes the value of the starting qualifier, and any
                // other code leaves the value unset.
                switch (parametar.TipParametra) {
                    case "C":
                        try {
                            // The starting value is stored as both current and previous, so an
                            // early rollback returns to it. If it is missing, both stay unset and
                            // the empty catch keeps the parameter.
                            parametar.VrednostParametra = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                            parametar.PrethodnaVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                        } catch (Exception e) {
                        }
                        parametar.ListaOpsega = new ArrayList<>();
                        String detaljiOpseg = "";
                        // Every range element whose name matches is attached, and each adds
                        // "Od-Do; " to the summary. Ranges 0 to 10 and 10 to 20 give "0.0-10.0;
                        // 10.0-20.0; ".
                        for (int c = 0; c < nodeListOpsezi.getLength(); c++) {
                            if (parametar.NazivParametraLicitacije.equals(((Element) nodeListOpsezi.item(c)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent())) {
                                ParametarLicitacijeOpseg opseg = new ParametarLicitacijeOpseg();
                                opseg.NazivParametraLicitacije = parametar.NazivParametraLicitacije;
                                opseg.VrednostOd = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListOpsezi.item(c)).getElementsByTagName("VrednostOd").item(0).getTextContent()));
                                opseg.VrednostDo = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListOpsezi.item(c)).getElementsByTagName("VrednostDo").item(0).getTextContent()));
                                opseg.VrednostZaOpseg = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListOpsezi.item(c)).getElementsByTagName("VrednostZaOpseg").item(0).getTextContent()));
                                parametar.ListaOpsega.add(opseg);
                                detaljiOpseg += String.valueOf(opseg.VrednostOd) + "-" + String.valueOf(opseg.VrednostDo) + "; ";
                            }
                        }
                        parametar.Detalji.Opsezi = detaljiOpseg;
                        break;
                    case "I":
                        // A parameter of type "I" takes its value from the qualifier whose name
                        // equals NazivKvalifikatoraPocetni. If several qualifiers match that name,
                        // the last one wins. A missing NazivKvalifikatoraPocetni tag fails the
                        // constructor, but only when at least one qualifier matches this
                        // parameter.
                        parametar.ListaKvalifikatora = new ArrayList<>();
                        for (int c = 0; c < nodeListKvalifikatori.getLength(); c++) {
                            if (parametar.NazivParametraLicitacije.equals(((Element) nodeListKvalifikatori.item(c)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent())) {
                                ParametarLicitacijeKvalifikator kvalifikator = new ParametarLicitacijeKvalifikator();
                                kvalifikator.NazivParametraLicitacije = parametar.NazivParametraLicitacije;
                                kvalifikator.NazivKvalifikatora = ((Element) nodeListKvalifikatori.item(c)).getElementsByTagName("NazivKvalifikatora").item(0).getTextContent();
                                kvalifikator.VrednostKvalifikatora = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListKvalifikatori.item(c)).getElementsByTagName("VrednostKvalifikatora").item(0).getTextContent()));
                                parametar.ListaKvalifikatora.add(kvalifikator);
                                // Both the selected and the previously selected qualifier are set,
                                // so the rollback in VratiPrethodneVrednostiParametara restores
                                // this starting choice.
                                if (((Element) nodeListParametri.item(i)).getElementsByTagName("NazivKvalifikatoraPocetni").item(0).getTextContent().equals(kvalifikator.NazivKvalifikatora)) {
                                    parametar.NazivIzabranogKvalifikatora = kvalifikator.NazivKvalifikatora;
                                    parametar.NazivPrethodnoIzabranogKvalifikatora = kvalifikator.NazivKvalifikatora;
                                    parametar.VrednostParametra = kvalifikator.VrednostKvalifikatora;
                                    parametar.PrethodnaVrednost = kvalifikator.VrednostKvalifikatora;
                                }
                            }
                        }
                        break;
                    case "D":
                        try {
                            // Date-type parameters still keep their start value as a number parsed
                            // from text.
                            parametar.VrednostParametra = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                            parametar.PrethodnaVrednost = BigDecimal.valueOf(Double.parseDouble(((Element) nodeListParametri.item(i)).getElementsByTagName("PocetnaVrednost").item(0).getTextContent()));
                        } catch (Exception e) {
                            //Parametar tipa datuma bez pocetne vrednosti
                        }
                        break;
                }
                ParametriLicitacije.add(parametar);
            }
        } catch (Exception exception) {
            // The message replaces every parse failure above, whatever its real cause.
            throw new Exception("Licitacija nije u toku.");
        }
    }

    /** Ucitava nova pravila promene licitacije i, za svaki parametar,
     * njegovo pravilo promene i da li se menja na licitaciji.
     * @param xmlUlazniParametri
     */
    public void PostaviNovaPravilaPromene(Document xmlUlazniParametri) {
        // The new document replaces licitacijaXml. Nothing here catches exceptions, so a missing
        // auction-wide rule tag or a bad number stops the update part way through.
        licitacijaXml = xmlUlazniParametri;

        Element elementPraviloPromeneLicitacija = (Element) licitacijaXml.getDocumentElement()
                .getElementsByTagName("PraviloPromeneParametaraLicitacije").item(0);
        // A fresh rule object replaces the old one, so values from the constructor's rule are not
        // merged in.
        PraviloPromeneParametaraLicitacije = new LicitacijaPraviloPromeneParametara();
        PraviloPromeneParametaraLicitacije.MinutPeriodaPocetak = Integer.parseInt(
                elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent()
        );
        PraviloPromeneParametaraLicitacije.MinutPeriodaKraj = Integer.parseInt(
                elementPraviloPromeneLicitacija.getElementsByTagName("MinutPeriodaKraj").item(0).getTextContent()
        );
        PraviloPromeneParametaraLicitacije.MaksimalniBrojParametaraKojiSeMenjaju = Integer.parseInt(
                elementPraviloPromeneLicitacija.getElementsByTagName("MaksimalniBrojParametaraKojiSeMenjaju").item(0).getTextContent()
        );

        NodeList nodeListParametri = licitacijaXml.getDocumentElement()
                .getElementsByTagName("ParametarLicitacije");
        NodeList nodeListPravilaPromeneZaParametar = licitacijaXml.getDocumentElement()
                .getElementsByTagName("PraviloPromeneParametaraLicitacijeZaParametar");

        // Each parameter named in the new document must already exist from the constructor.
        // VratiParametarPoNazivu returns null for an unknown name, and the next line then throws.
        // Parameters absent from the new document keep their old rule and flag.
        for (int i = 0; i < nodeListParametri.getLength(); i++) {
            String nazivParametra = ((Element) nodeListParametri.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent();
            ParametarLicitacije parametar = VratiParametarPoNazivu(nazivParametra);
            parametar.MenjaSeNaLicitaciji = Boolean.parseBoolean(((Element) nodeListParametri.item(i)).getElementsByTagName("MenjaSeNaLicitaciji").item(0).getTextContent());
            // Only the first rule whose name matches is applied, because of the break. If none
            // matches, the parameter keeps its earlier PraviloPromene.
            for (int p = 0; p < nodeListPravilaPromeneZaParametar.getLength(); p++) {
                if (parametar.NazivParametraLicitacije.equals(((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent())) {
                    //Prvo pravilo promene koje se odnosi na ovaj parametar
                    ParametarLicitacijePraviloPromene praviloPromeneZaParametar = new ParametarLicitacijePraviloPromene();
                    praviloPromeneZaParametar.NazivParametraLicitacije = parametar.NazivParametraLicitacije;
                    // MinutPeriodaPocetak is required in each matched rule; SemaPromene,
                    // ObimPromene and MaksimalniBrojPromena are read only when their tag is
                    // present.
                    praviloPromeneZaParametar.MinutPeriodaPocetak = Integer.parseInt(((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent());
                    if (((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("SemaPromene").getLength() > 0)
                        praviloPromeneZaParametar.SemaPromene = ((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("SemaPromene").item(0).getTextContent();
                    if (((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("ObimPromene").getLength() > 0) {
                        praviloPromeneZaParametar.ObimPromene = Double.parseDouble(((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("ObimPromene").item(0).getTextContent());
                        // Detalji is updated only when the tag is present, so a value from an
                        // earlier rule stays visible when a later rule leaves it out.
                        parametar.Detalji.ObimPromene = String.valueOf(praviloPromeneZaParametar.ObimPromene);
                    }
                    if (((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("MaksimalniBrojPromena").getLength() > 0) {
                        praviloPromeneZaParametar.MaksimalniBrojPromena = Integer.parseInt(((Element) nodeListPravilaPromeneZaParametar.item(p)).getElementsByTagName("MaksimalniBrojPromena").item(0).getTextContent());
                        parametar.Detalji.MaxBrojPromena = String.valueOf(praviloPromeneZaParametar.MaksimalniBrojPromena);
                    }
                    parametar.PraviloPromene = praviloPromeneZaParametar;
                    break;
                }
            }
        }
    }

    @Override
    public void importujTablu(Document xmlTabla) {

        // The previous table is saved before anything else so its rank rows can be reused when the
        // new XML has none. This method does not assign tabla; the result stays in novaTabla.
        TablaParameterWeight staraTabla = this.tabla;

        tablaXml = xmlTabla;

        novaTabla = new TablaParameterWeight();

        // MojRang starts from the old table and is only overwritten below if a row matches the
        // offer value.
        if (tabla != null) this.novaTabla.MojRang = tabla.MojRang;


        Element elementTabla = tablaXml.getDocumentElement();
        // Prvorangirani is true only when the text is "true" in any letter case.
        novaTabla.Prvorangirani = Boolean.parseBoolean(elementTabla.getElementsByTagName("Prvorangirani").item(0).getTextContent());
        // The participant's own computed offer value is read from the first Rezultat element. Rows
        // below are marked by comparing against it.
        novaTabla.IzracunataVrednostPonude = Double.parseDouble(((Element) elementTabla.getElementsByTagName("Rezultat").item(0)).getElementsByTagName("IzracunataVrednostPonude").item(0).getTextContent());
        novaTabla.VremePromene = elementTabla.getElementsByTagName("VremePromene").item(0).getTextContent();
        novaTabla.VremeDoZatvaranjaUmS = Long.parseLong(elementTabla.getElementsByTagName("VremeDoZatvaranjaUmS").item(0).getTextContent());
        try {
            // An optional tag; when it is absent the field keeps its default.
            novaTabla.MinutPeriodaPocetak = Integer.parseInt(elementTabla.getElementsByTagName("MinutPeriodaPocetak").item(0).getTextContent());
        } catch (Exception e) {
            //tag nije obavezan
        }

        NodeList nodeListRang = elementTabla.getElementsByTagName("Rang");

        if (nodeListRang.getLength() > 0) {
            // red sa vrednoscu jednakom nasoj ponudi se oznacava za farbanje i odredjuje moj rang
            for (int i = 0; i < nodeListRang.getLength(); i++) {
                TablaRangRed rangRed = new TablaRangRed();
                rangRed.RedniBroj = Integer.parseInt(((Element) nodeListRang.item(i)).getElementsByTagName("RedniBroj").item(0).getTextContent());
                rangRed.IzracunataVrednostPonude = Double.parseDouble(((Element) nodeListRang.item(i)).getElementsByTagName("IzracunataVrednostPonude").item(0).getTextContent());
                rangRed.RangPonude = Integer.parseInt(((Element) nodeListRang.item(i)).getElementsByTagName("RangPonude").item(0).getTextContent());
                // Rows are matched by exact double equality with the offer value. If several rows
                // are equal, all are marked and MojRang takes the rank of the last one.
                if (rangRed.IzracunataVrednostPonude == novaTabla.IzracunataVrednostPonude) {
                    rangRed.ZaFarbanje = true;
                    novaTabla.MojRang = rangRed.RangPonude;
                }
                novaTabla.Rang.add(rangRed);
            }
        } else if (staraTabla != null) {
            // bez nove rang tabele zadrzava se prethodna
            for (TablaRangRed rangRed : staraTabla.Rang) {
                // The old row objects themselves are reused, not copied, so the old and new tables
                // share them.
                novaTabla.Rang.add(rangRed);
            }
        }

        // The status is read last. If it is missing, novaTabla is already filled but the exception
        // still reaches the caller.
        StatusLicitacije = ((Element) elementTabla.getElementsByTagName("StatusLicitacije").item(0)).getElementsByTagName("Naziv").item(0).getTextContent();
    }

    @Override
    public Document KreirajZahtevZaPromenuParametara() throws ParserConfigurationException {
        // A new empty DOM document is built on each call, so requests do not share nodes.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document xmlParametriZahtev = dBuilder.newDocument();

        // The root and each per-parameter child both use the tag
        // UcesnikLicitacijeVrednostParametra.
        Element root = xmlParametriZahtev.createElement("UcesnikLicitacijeVrednostParametra");
        xmlParametriZahtev.appendChild(root);

        Element emailNotifikacijaElement = xmlParametriZahtev.createElement("EmailNotifikacija");
        root.appendChild(emailNotifikacijaElement);

        Element emailAuditLogZaUcesnikaElement = xmlParametriZahtev.createElement("EmailAuditLogZaUcesnika");
        // String.valueOf turns the inherited audit flag into text such as "true" or "false",
        // whatever its type.
        emailAuditLogZaUcesnikaElement.setTextContent(String.valueOf(emailAuditLogZaUcesnika));
        Element ccZaAuditLogUcesnikaElement = xmlParametriZahtev.createElement("CCZaAuditLogUcesnika");
        ccZaAuditLogUcesnikaElement.setTextContent(CCZaAuditLogUcesnika);
        emailNotifikacijaElement.appendChild(emailAuditLogZaUcesnikaElement);
        emailNotifikacijaElement.appendChild(ccZaAuditLogUcesnikaElement);

        // One child element per parameter, in list order, including parameters whose
        // MenjaSeNaLicitaciji is false.
        for(ParametarLicitacije parametar : this.ParametriLicitacije) {

            Element ucesnikLicitacijeVrednostParametraElement = xmlParametriZahtev.createElement("UcesnikLicitacijeVrednostParametra");

            // Each sub-element has its own catch, so a failure in one is left out without dropping
            // the other sub-elements or the parameter.
            try {
                Element nazivParametraLicitacijeElement = xmlParametriZahtev.createElement("NazivParametraLicitacije");
                nazivParametraLicitacijeElement.setTextContent(parametar.NazivParametraLicitacije);
                ucesnikLicitacijeVrednostParametraElement.appendChild(nazivParametraLicitacijeElement);
            } catch (Exception e) {

            }

            try {
                Element tekucaVrednostElement = xmlParametriZahtev.createElement("TekucaVrednost");
                // toPlainString avoids exponent form: 1.0E7 from BigDecimal.valueOf is written as
                // "10000000". If the value was never set, this throws, the catch swallows it, and
                // TekucaVrednost is omitted.
                tekucaVrednostElement.setTextContent(parametar.VrednostParametra.toPlainString());
                ucesnikLicitacijeVrednostParametraElement.appendChild(tekucaVrednostElement);
            } catch (Exception e) {

            }

            try {
                Element nazivKvalifikatoraTekuciElement = xmlParametriZahtev.createElement("NazivKvalifikatoraTekuci");
                nazivKvalifikatoraTekuciElement.setTextContent(parametar.NazivIzabranogKvalifikatora);
                ucesnikLicitacijeVrednostParametraElement.appendChild(nazivKvalifikatoraTekuciElement);
            } catch (Exception e) {

            }

            root.appendChild(ucesnikLicitacijeVrednostParametraElement);
        }


        return xmlParametriZahtev;
    }

    /**
     * Builds a readable summary with one CRLF-terminated "name: value" line for each parameter
     * that changes during the auction.
     */
    public String KreirajPregledParametaraZaSlanje() throws ParserConfigurationException {
        String parametriPregled = "";
        for (ParametarLicitacije parametar : ParametriLicitacije) {
            if (parametar.MenjaSeNaLicitaciji==false) continue;
            parametriPregled += parametar.NazivParametraLicitacije + ": ";
            try {
                // A selected qualifier name takes priority over the numeric value.
                if (parametar.NazivIzabranogKvalifikatora != null) {
                    parametriPregled += parametar.NazivIzabranogKvalifikatora;
                } else {
                    switch (parametar.TipParametra) {
                        case "C":
                            // intValue drops the fraction without rounding, so 12.7 is shown as
                            // 12.
                            parametriPregled += parametar.VrednostParametra.intValue();
                            break;
                        default:
                            // Formatting of other numeric types is left to
                            // ResourceBundleReference.formatBigDecimal.
                            parametriPregled += ResourceBundleReference.formatBigDecimal(parametar.VrednostParametra);
                            break;
                    }
                }
            } catch (Exception e) {

            }
            parametriPregled += "\r\n";
        }
        return parametriPregled;
    }

    /**
     * Rollback: current value and qualifier go back to the last committed pair. Because the
     * objects are shared, not copied, they are the same immutable BigDecimal and String instances.
     */
    public void VratiPrethodneVrednostiParametara() {
        for (ParametarLicitacije parametar : this.ParametriLicitacije) {
            parametar.VrednostParametra=parametar.PrethodnaVrednost;
            parametar.NazivIzabranogKvalifikatora=parametar.NazivPrethodnoIzabranogKvalifikatora;
        }
    }

    /**
     * The value and the qualifier name are committed as previous.
     */
    public void PostaviNoveVrednostiParametaraKaoPrethodne() {
        // Commit: the opposite of VratiPrethodneVrednostiParametara. After this, a rollback
        // returns to these values.
        for (ParametarLicitacije parametar : this.ParametriLicitacije) {
            parametar.PrethodnaVrednost=parametar.VrednostParametra;
            parametar.NazivPrethodnoIzabranogKvalifikatora=parametar.NazivIzabranogKvalifikatora;
        }
    }

    /**
     * All earlier errors are cleared first so no stale message remains. Each result entry is then
     * sent either to the general error or to the parameter with that name.
     */
    public void PostaviGreskePriPokusajuPromeneParametara(NodeList nodeListRezultat) {
        this.GreskaRezultatPromeneParametara = "";
        for (ParametarLicitacije parametar : this.ParametriLicitacije)
            parametar.Greska = "";
        for (int i = 0; i < nodeListRezultat.getLength(); i++) {
            // An entry named "Generalno" holds the general message. If several such entries
            // appear, the last one is kept.
            if (((Element) nodeListRezultat.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent().equals("Generalno")) {
                GreskaRezultatPromeneParametara = ((Element) nodeListRezultat.item(i)).getElementsByTagName("Poruka").item(0).getTextContent();
            } else {
                // Every other name must belong to an existing parameter; VratiParametarPoNazivu
                // returns null otherwise and the next line throws.
                ParametarLicitacije p = VratiParametarPoNazivu(((Element) nodeListRezultat.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent());
                p.Greska = ((Element) nodeListRezultat.item(i)).getElementsByTagName("Poruka").item(0).getTextContent();
            }
        }
    }

    /**
     * Linear search by exact, case-sensitive name; it returns the first match, or null when no
     * parameter has that name.
     */
    public ParametarLicitacije VratiParametarPoNazivu(String NazivParametra) {
        for (ParametarLicitacije parametar : this.ParametriLicitacije) {
            if (parametar.NazivParametraLicitacije.equals(NazivParametra))
                return parametar;
        }
        return null;
    }

}
