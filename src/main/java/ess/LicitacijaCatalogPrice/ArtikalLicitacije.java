/*
 * One auction item: its number, attribute list, three prices and a colour, exposed through simple
 * getters and setters. NajnizaCena and TekucaCena come from loaded data, while NovaCena is the
 * price waiting to be submitted; it stays null until set, and only items with a non-null NovaCena
 * go into the change request. Fields are package-private, so LicitacijaCataloguePrice also reads
 * and writes them directly.
 */
package ess.LicitacijaCatalogPrice;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ArtikalLicitacije {
    int RBArtiklaNaLicitaciji;
    ArrayList<AtributArtiklaLicitacije> atributi;
    BigDecimal NajnizaCena = null;
    BigDecimal TekucaCena = null;
    BigDecimal NovaCena = null;
    Color Boja = null;

    public ArtikalLicitacije(int RBArtiklaNaLicitaciji, ArrayList<AtributArtiklaLicitacije> atributi,
                             BigDecimal NajnizaCena, BigDecimal TekucaCena, Color Boja) {
        this.RBArtiklaNaLicitaciji = RBArtiklaNaLicitaciji;
        this.atributi = atributi;
        this.NajnizaCena = NajnizaCena;
        this.TekucaCena = TekucaCena;
        // With a null colour the field keeps its null default.
        if (Boja != null) {
            this.Boja = Boja;
        }
    }

    public void AtributDodaj(AtributArtiklaLicitacije artribut){
        // The list is created on the first add, so the constructor may be given a null list.
        if (this.atributi == null){
            this.atributi = new ArrayList<AtributArtiklaLicitacije>();
        }
        this.atributi.add(artribut);
    }

    public ArrayList<AtributArtiklaLicitacije> Atributi(){
        return atributi;
    }

    public BigDecimal VratiNajnizuCenu(){
        return this.NajnizaCena;
    }
    public BigDecimal VratiTekucuCenu(){
        return this.TekucaCena;
    }
    public BigDecimal VratiNovuCenu(){
        return this.NovaCena;
    }
    public Color Boja(){
        return this.Boja;
    }
    public int VratiRBArtiklaNaLicitaciji(){
        return this.RBArtiklaNaLicitaciji;
    }
    public void PostaviNajnizuCenu(BigDecimal cena){
        this.NajnizaCena = cena;
    }
    public void PostaviTekucuCenu(BigDecimal cena){
        this.TekucaCena = cena;
    }
    /**
     * Passing null takes the item out of the next change request.
     */
    public void PostaviNovuCenu(BigDecimal cena){
        this.NovaCena = cena;
    }
    public void PostaviBoju(Color Boja){
        this.Boja = Boja;
    }
}
