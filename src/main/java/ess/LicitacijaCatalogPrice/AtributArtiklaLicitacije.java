/*
 * Item attribute with a display order number, a name and a description. LicitacijaCataloguePrice
 * builds header entries with a name and an empty description, and per-item entries with a null
 * name and a description; RBAtributaZaPrikaz ties the two together.
 */
package ess.LicitacijaCatalogPrice;

public class AtributArtiklaLicitacije {
    int RBAtributaZaPrikaz;
    String NazivAtributa;
    String OpisAtributa;

    public AtributArtiklaLicitacije(int RBAtributaZaPrikaz, String NazivAtributa, String OpisAtributa){
        this.RBAtributaZaPrikaz = RBAtributaZaPrikaz;
        this.NazivAtributa = NazivAtributa;
        this.OpisAtributa = OpisAtributa;
    }

    public void PostaviOpis(String OpisAtributa){
        this.OpisAtributa = OpisAtributa;
    }

    public String Naziv(){
        return NazivAtributa;
    }

    public String Opis(){
        return OpisAtributa;
    }
}
