/*
 * Holds one parameter's settings, limits, ranges, qualifiers and current value, with Detalji
 * carrying display text. Its only behaviour, PostaviVrednost, stores a new value and, when
 * qualifiers are defined, records the name of the qualifier whose value equals it. Ranges and
 * qualifiers are consulted in that order, and the value is stored whichever one matches.
 */
package ess.LicitacijaParameterWeight;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ParametarLicitacije {

	public String NazivParametraLicitacije;
	public String TipParametra;
	public BigDecimal MinVrednost;
	public BigDecimal MaxVrednost;
	public BigDecimal Ponder;
	public BigDecimal VrednostParametra; // vrednost koja je upisana a ne kvalifikator
	public BigDecimal PrethodnaVrednost;
	public boolean ViseJeBolje;
	public boolean MenjaSeNaLicitaciji;
	public String NazivIzabranogKvalifikatora;
	
	public String NazivPrethodnoIzabranogKvalifikatora;
	
	public String Greska;
	
	public ArrayList<ParametarLicitacijeOpseg> ListaOpsega;
	public ArrayList<ParametarLicitacijeKvalifikator> ListaKvalifikatora;
	public ParametarLicitacijePraviloPromene PraviloPromene;
	/**
	 * Created eagerly, so Detalji is never null after construction and starts with "-" in every
	 * field.
	 */
	public ParametarLicitacijeDetalji Detalji = new ParametarLicitacijeDetalji();
	
	
	// Vrednost se uvek upisuje; kvalifikator se bira samo ako mu vrednost odgovara
	public boolean PostaviVrednost(BigDecimal vrednost){
		
		// A non-empty range list takes priority, and the qualifier list is then never consulted.
		// Each path stores the value and returns true.
		if(ListaOpsega!=null && ListaOpsega.size() > 0){
			for(ParametarLicitacijeOpseg opseg : ListaOpsega){
				// Both bounds are exclusive and the outcome does not change what is stored: with a
				// 10–20 range, 15 and 25 are both stored. A null value or bound throws
				// NullPointerException here.
				if(vrednost.compareTo(opseg.VrednostOd) == 1 && vrednost.compareTo(opseg.VrednostDo) == -1){
					VrednostParametra = vrednost;
					return true;
				}
			}
			
			VrednostParametra = vrednost;
			return true;
			
		}else{
			if(ListaKvalifikatora!=null && ListaKvalifikatora.size() >0){
				for(ParametarLicitacijeKvalifikator kvalifikator : ListaKvalifikatora){
					// Reference equality covers two nulls, then compareTo ignores scale, so 2.0
					// matches 2.00 even though BigDecimal.equals would not.
					if(kvalifikator.VrednostKvalifikatora == vrednost
							|| (kvalifikator.VrednostKvalifikatora != null && vrednost != null
									&& kvalifikator.VrednostKvalifikatora.compareTo(vrednost) == 0)){
						VrednostParametra = vrednost;
						// If several qualifiers share a value, the first one in list order wins.
						NazivIzabranogKvalifikatora = kvalifikator.NazivKvalifikatora;
						return true;
					}
				}
				
				// With no match the value is still stored, and no qualifier is selected.
				VrednostParametra = vrednost;
				NazivIzabranogKvalifikatora = null;
				return true;
			}else{
				// With neither list set, NazivIzabranogKvalifikatora keeps its old value, unlike
				// the no-match branch, which clears it.
				VrednostParametra = vrednost;
				return true;
			}
		}
	}
}
