/*
 * Loads a catalogue-price auction from an input XML document, keeps its items, builds the request
 * that submits new prices, and applies each new board to the same items. The constructor must run
 * first: it fills ArtikliLicitacije, which every other method walks or searches by item number.
 * NovaCena is set on items, KreirajZahtevZaPromenuParametara sends the non-null ones,
 * PostaviGreskePriPokusajuPromeneCeneArtikla turns the reply's result rows into two error strings,
 * and PonistiNoveCene clears the pending prices. importujTablu updates prices, colours, status and
 * novaTabla in place and never adds or removes items.
 */
package ess.LicitacijaCatalogPrice;

import ess.LicitacijaBase.LicitacijaBase;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicitacijaCataloguePrice extends LicitacijaBase {
    /**
     * Filled once by the constructor in document order; later calls only change the items already
     * in it.
     */
    public ArrayList<ArtikalLicitacije> ArtikliLicitacije;
    public ArrayList<AtributArtiklaLicitacije> AtributiZaHeadere;
    public TablaCataloguePrice tabla;
    /**
     * Replaced by a new object on every importujTablu call; its MinutPeriodaPocetak is not set
     * there and stays 0.
     */
    public TablaCataloguePrice novaTabla;
    /**
     * Both stay null until PostaviGreskePriPokusajuPromeneCeneArtikla runs, which sets them to
     * empty text or to messages.
     */
    public String GreskaGlobalno = null;
    public String GreskaPoArtiklima = null;

    /**
     * Any failure while reading, such as a missing element making item(0) return null or a number
     * that does not parse, is caught and replaced by one exception with a fixed message; the
     * original exception is not attached to it.
     */
    public LicitacijaCataloguePrice(Document xmlUlazniParametri) throws Exception{
        try {
            licitacijaXml = xmlUlazniParametri;
            // Only the first Licitacija element is read; getElementsByTagName searches all
            // descendants, not just direct children of the root.
            Element elementLicitacija = (Element) (licitacijaXml.getDocumentElement().getElementsByTagName("Licitacija").item(0));
            IDNarucilac = Integer.parseInt(elementLicitacija.getElementsByTagName("IDNarucilac").item(0).getTextContent());
            NazivLicitacije = elementLicitacija.getElementsByTagName("NazivLicitacije").item(0).getTextContent();
            String NajavljenoVremeOtvaranjaString =
                    elementLicitacija.getElementsByTagName("NajavljenoVremeOtvaranja").item(0).getTextContent();
            // Fields are cut from fixed positions, so the text needs four year digits, then two
            // digits each for month, day, hour, minute and second at offsets 5, 8, 11, 14 and 17;
            // the separator characters are not checked. The old Date constructor counts years from
            // 1900 and months from 0, hence the subtractions, and the result is read in the
            // default time zone.
            NajavljenoVremeOtvaranja =
                    new Date(Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(0, 4)) - 1900, //year
                            Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(5, 7)) - 1, //month
                            Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(8, 10)), //day
                            Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(11, 13)), //hour
                            Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(14, 16)), //minute
                            Integer.parseInt(NajavljenoVremeOtvaranjaString.substring(17, 19))); //second
            VremeDoZatvaranjaUms = Long.parseLong(elementLicitacija.getElementsByTagName("VremeDoZatvaranjaUmS").item(0).getTextContent());

            // Each Atributi element gives one header entry with an empty description, kept in
            // document order.
            NodeList nodeListAtributi = licitacijaXml.getDocumentElement().getElementsByTagName("Atributi");
            if (AtributiZaHeadere == null) {
                AtributiZaHeadere = new ArrayList<AtributArtiklaLicitacije>();
            }
            for (int i = 0; i < nodeListAtributi.getLength(); i++) {
                int RBAtributaZaPrikaz = Integer.parseInt(((Element) nodeListAtributi.item(i)).getElementsByTagName("RBAtributaZaPrikaz").item(0).getTextContent());
                String NazivAtributa = ((Element) nodeListAtributi.item(i)).getElementsByTagName("NazivAtributa").item(0).getTextContent();
                AtributArtiklaLicitacije atribut = new AtributArtiklaLicitacije(RBAtributaZaPrikaz, NazivAtributa, "");
                AtributiZaHeadere.add(atribut);
            }

            NodeList nodeListArtikliOpis = licitacijaXml.getDocumentElement().getElementsByTagName("ArtikliOpis");
            if (ArtikliLicitacije == null) {
                ArtikliLicitacije = new ArrayList<ArtikalLicitacije>();
            }
            //koji je poslednji naš artikal, ne želiš dupli
            int RBArtikalNaLicitaciji = 0;
            int noviRB = 0;
            for (int i = 0; i < nodeListArtikliOpis.getLength(); i++) {
                noviRB = Integer.parseInt(((Element) nodeListArtikliOpis.item(i)).getElementsByTagName("RBArtikalNaLicitaciji").item(0).getTextContent());
                if (noviRB == RBArtikalNaLicitaciji) {
                    continue;
                }
                RBArtikalNaLicitaciji = noviRB;

                //sada uzmi atribute sa tim RBArtikalNaLicitaciji iz ArtikliOpis
                String expression = "/UlazniParametri/ArtikliOpis[RBArtikalNaLicitaciji=" + RBArtikalNaLicitaciji + "]";
                XPath xPath = XPathFactory.newInstance().newXPath();
                NodeList nodeListArtikalAtributiOpis = (NodeList) xPath.compile(expression).evaluate(licitacijaXml, XPathConstants.NODESET);
                ArrayList<AtributArtiklaLicitacije> atributiArtikla = new ArrayList<AtributArtiklaLicitacije>();

                // Adds one attribute per matching ArtikliOpis row, with a null name and that row's
                // description; the header name is found through RBAtributaZaPrikaz.
                for (int j = 0; j < nodeListArtikalAtributiOpis.getLength(); j++) {
                    int RBAtributaZaPrikaz = Integer.parseInt(((Element) nodeListArtikalAtributiOpis.item(j)).getElementsByTagName("RBAtributaZaPrikaz").item(0).getTextContent());
                    String OpisAtributa = ((Element) nodeListArtikalAtributiOpis.item(j)).getElementsByTagName("OpisAtributa").item(0).getTextContent();
                    AtributArtiklaLicitacije atribut = new AtributArtiklaLicitacije(RBAtributaZaPrikaz, null, OpisAtributa);
                    atributiArtikla.add(atribut);
                }

                //sada uzmi artikle sa tim RBArtikalNaLicitaciji iz ArtikliCene
                //ako nema ArtikliCene sa tim RBArtikalNaLicitaciji iz ArtikliCene, ne postavljaj artiklal u listi
                expression = "/UlazniParametri/ArtikliCene[RBArtikalNaLicitaciji=" + RBArtikalNaLicitaciji + "]";
                NodeList nodeListArtikliCene = (NodeList) xPath.compile(expression).evaluate(licitacijaXml, XPathConstants.NODESET);

                // Only the first matching price row is read, and an item with no price row is left
                // out even when it has descriptions.
                if (nodeListArtikliCene.getLength() != 0) {
                    BigDecimal NajnizaCena = null;
                    BigDecimal TekucaCena = null;

                    // NumberFormat.parse reads the longest leading number, so trailing text after
                    // a valid price is ignored rather than causing a failure.
                    DecimalFormat df = new DecimalFormat();
                    df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale("sr", "RS")));
                    df.setParseBigDecimal(true);
                    try {
                        // The dot becomes a comma before parsing with the Serbian symbols, whose
                        // decimal separator is the comma, so "12.50" reads as 12.50 whatever the
                        // default locale. A missing or unparsable price stays null.
                        NajnizaCena = (BigDecimal) df.parse(((Element) nodeListArtikliCene.item(0)).getElementsByTagName("NajnizaCena").item(0).getTextContent().replace(".", ","));
                    } catch (Exception e) {
                    }

                    try {
                        TekucaCena = (BigDecimal) df.parse(((Element) nodeListArtikliCene.item(0)).getElementsByTagName("TekucaCena").item(0).getTextContent().replace(".", ","));
                    } catch (Exception e) {
                    }

                    Color Boja = null;
                    try {
                        // Color.decode needs hex digits after the added #; a missing element or
                        // bad text leaves the colour null.
                        String bojaHexRGB = ((Element) nodeListArtikliCene.item(0)).getElementsByTagName("BojaKlijent").item(0).getTextContent();
                        Boja = Color.decode("#" + bojaHexRGB);
                    } catch (Exception e) {
                        //ostavi null
                    }

                    // No NovaCena is passed, so every new item starts with no pending price.
                    ArtikalLicitacije artikal = new ArtikalLicitacije(RBArtikalNaLicitaciji, atributiArtikla, NajnizaCena, TekucaCena, Boja);
                    ArtikliLicitacije.add(artikal);
                }
            }
        }
        catch (Exception ex){
            throw new Exception("Licitacija nije u toku.");
        }
    }

    /**
     * Linear search that returns the first item with that number, or null when none matches.
     */
    public ArtikalLicitacije VratiArtikalPoRednomBroju(int RBArtiklaNaLicitaciji){
        for (int i=0; i<this.ArtikliLicitacije.size();i++){
            if (this.ArtikliLicitacije.get(i).RBArtiklaNaLicitaciji == RBArtiklaNaLicitaciji){
                return this.ArtikliLicitacije.get(i);
            }
        }
        return null;
    }

    /**
     * Builds a new document on each call: an EmailNotifikacija block with the audit flag and CC
     * text, then one Artikal per item whose NovaCena is set. NovaCena is not cleared here, so
     * calling again sends the same prices until PonistiNoveCene runs.
     */
    @Override
    public Document KreirajZahtevZaPromenuParametara() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

        Document xmlArtikliZahtev = dBuilder.newDocument();
        Element root = xmlArtikliZahtev.createElement("UcesnikLicitacijePonudaArtikala");
        xmlArtikliZahtev.appendChild(root);

        Element emailNotifikacijaElement = xmlArtikliZahtev.createElement("EmailNotifikacija");
        root.appendChild(emailNotifikacijaElement);

        Element emailAuditLogZaUcesnikaElement = xmlArtikliZahtev.createElement("EmailAuditLogZaUcesnika");
        // String.valueOf turns the flag into the text true or false.
        emailAuditLogZaUcesnikaElement.setTextContent(String.valueOf(this.emailAuditLogZaUcesnika));
        Element ccZaAuditLogUcesnikaElement = xmlArtikliZahtev.createElement("CCZaAuditLogUcesnika");
        ccZaAuditLogUcesnikaElement.setTextContent(this.CCZaAuditLogUcesnika);

        emailNotifikacijaElement.appendChild(emailAuditLogZaUcesnikaElement);
        emailNotifikacijaElement.appendChild(ccZaAuditLogUcesnikaElement);

        for (ArtikalLicitacije artikal : ArtikliLicitacije) {
            //prodji kroz sve artikle, ako je za promenu cene, ubaci u report
            if (artikal.NovaCena == null)
                continue;

            Element ArtikalElement = xmlArtikliZahtev.createElement("Artikal");

            try {
                Element rbArtiklaElement = xmlArtikliZahtev.createElement("RBArtikalNaLicitaciji");
                rbArtiklaElement.setTextContent(String.valueOf(artikal.RBArtiklaNaLicitaciji));
                ArtikalElement.appendChild(rbArtiklaElement);
            } catch (Exception ex) {
            }

            // Each child is built in its own try block, so the Artikal element is still appended
            // even if one child could not be made.
            try {
                // The new price goes out under the TekucaCena tag; toPlainString writes it without
                // an exponent, so a value held as 1E+3 is sent as 1000.
                Element novaCenaElement = xmlArtikliZahtev.createElement("TekucaCena");
                novaCenaElement.setTextContent(artikal.NovaCena.toPlainString());
                ArtikalElement.appendChild(novaCenaElement);
            } catch (Exception ex) {
            }

            root.appendChild(ArtikalElement);
        }

        return xmlArtikliZahtev;
    }

    /**
     * Reads a board document and writes its data into the existing items, which the constructor
     * must already have loaded.
     */
    @Override
    public void importujTablu(Document xmlTabla)
    {
        //1.0 INICIJALIZACIJA
        this.tablaXml = xmlTabla;
        novaTabla = new TablaCataloguePrice();

        //2.0 IMPORT CELE TABLE
        Element elementTabla = this.tablaXml.getDocumentElement();
        novaTabla.VremePromene = elementTabla.getElementsByTagName("PoslednjeVremePromene").item(0).getTextContent();
        novaTabla.VremeDoZatvaranjaUmS = Long.parseLong(elementTabla.getElementsByTagName("VremeDoZatvaranjaUmS").item(0).getTextContent());

        //***dohvati opis tekuceg statusa***
        this.StatusLicitacije = ((Element)elementTabla.getElementsByTagName("StatusLicitacije").item(0)).getElementsByTagName("Naziv").item(0).getTextContent();

        //2.1 DOHVATI ARTIKLE I MIJENJAJ IH U POSTOJECOJ LISTI ARTIKALA
        NodeList nodeListArtikli = elementTabla.getElementsByTagName("Artikal");

        for (int i = 0; i < nodeListArtikli.getLength(); i++)
        {
            int RBArtiklaNaLicitaciji = Integer.parseInt(((Element)nodeListArtikli.item(i)).getElementsByTagName("RBArtikalNaLicitaciji").item(0).getTextContent());

            //NE PROVERAVAJ POSTOJANJE PRETHODNE, DOHVATI TekucuCenu I NajnizuCenu
            BigDecimal TekucaCena = null;
            BigDecimal NajnizaCena = null;

            DecimalFormat df = new DecimalFormat();
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale("sr", "RS")));
            df.setParseBigDecimal(true);

            // A missing or unparsable price becomes null and still overwrites the stored one,
            // unlike the colour below.
            try {
                TekucaCena = (BigDecimal) df.parse(((Element) nodeListArtikli.item(i)).getElementsByTagName("TekucaCena").item(0).getTextContent().replace(".", ","));
            } catch (Exception ex) {
            }

            try {
                NajnizaCena = (BigDecimal) df.parse(((Element) nodeListArtikli.item(i)).getElementsByTagName("NajnizaCena").item(0).getTextContent().replace(".", ","));
            } catch (Exception ex) {
            }

            //POSTAVI VREDNOSTI ARTIKLA
            ArtikalLicitacije artikal = VratiArtikalPoRednomBroju(RBArtiklaNaLicitaciji);

            artikal.TekucaCena = TekucaCena;
            artikal.NajnizaCena = NajnizaCena;

            // A missing or invalid colour keeps the item's previous colour, since the field is
            // assigned only after decoding succeeds.
            try
            {
                String bojaHexRGB = ((Element)nodeListArtikli.item(i)).getElementsByTagName("BojaKlijent").item(0).getTextContent();
                artikal.Boja = Color.decode("#" + bojaHexRGB);
            }
            catch (Exception ex)
            { }

        }// for po svim artiklima iz nove table
    }

    /**
     * Both strings are reset to empty first. A row named Generalno replaces GreskaGlobalno, so the
     * last such row wins; every other row appends a line naming the item by its
     * NazivParametraLicitacije. For example, item 3 with message x adds "Artikal sa red.br. 3: x"
     * followed by CRLF.
     */
    public void PostaviGreskePriPokusajuPromeneCeneArtikla(NodeList nodeListRezultat) {
        GreskaGlobalno = "";
        GreskaPoArtiklima = "";
        for (int i = 0; i < nodeListRezultat.getLength(); i++) {
            if (((Element)nodeListRezultat.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent().equals("Generalno")) {
                GreskaGlobalno = ((Element) nodeListRezultat.item(i)).getElementsByTagName("Poruka").item(0).getTextContent();
            } else {
                GreskaPoArtiklima = GreskaPoArtiklima + "Artikal sa red.br. " + ((Element) nodeListRezultat.item(i)).getElementsByTagName("NazivParametraLicitacije").item(0).getTextContent() + ": " + ((Element) nodeListRezultat.item(i)).getElementsByTagName("Poruka").item(0).getTextContent() + "\r\n";
            }
        }
    }

    /**
     * Sets every item's NovaCena to null, so the next request carries no items.
     */
    public void PonistiNoveCene(){
        for (ArtikalLicitacije artikal : this.ArtikliLicitacije){
            artikal.PostaviNovuCenu(null);
        }
    }
}
