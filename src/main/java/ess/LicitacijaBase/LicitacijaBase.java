/*
 * Base state shared by auction kinds: the loaded auction and board XML, header fields, status and
 * email audit settings. Both methods are do-nothing defaults (one returns null);
 * LicitacijaCataloguePrice overrides them to build a price-change request and to read a new board.
 */
package ess.LicitacijaBase;

import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class LicitacijaBase
{
    public Document licitacijaXml;
    public Document tablaXml;

    public int IDNarucilac;
    public String NazivLicitacije;

    public Date NajavljenoVremeOtvaranja;
    public long VremeDoZatvaranjaUms;

    public boolean emailAuditLogZaUcesnika;
    public String CCZaAuditLogUcesnika;

    public String StatusLicitacije;

    public Document KreirajZahtevZaPromenuParametara() throws ParserConfigurationException{
        return null;
    }

    public void importujTablu(Document sledecaTabla) {
        return;
    }
}
