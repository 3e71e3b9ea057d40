/*
 * Holds one parameter's public fields together with its range, qualifier and change-rule records.
 * PostaviVrednost is its only behaviour: it stores a slider value and, when qualifiers apply,
 * records which one matched. Ranges take priority, so when ListaOpsega has entries the qualifier
 * list is never examined.
 */
package ess.Licitacija;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ParametarLicitacije
{
	public String NazivParametraLicitacije;
	public String TipParametra;
	public BigDecimal MinVrednost;
	public BigDecimal MaxVrednost;
	public BigDecimal Ponder;
	public BigDecimal VrednostParametra;
	public BigDecimal PrethodnaVrednost;
	public boolean ViseJeBolje;
	public boolean MenjaSeNaLicitaciji;
	public String NazivIzabranogKvalifikatora;
	public String NazivPrethodnoIzabranogKvalifikatora;
	public String Greska;

	public ArrayList<ParametarLicitacijeOpseg> ListaOpsega;
	public ArrayList<ParametarLicitacijeKvalifikator> ListaKvalifikatora;
	public ParametarLicitacijePraviloPromene PraviloPromene;

	/////////////ostali podaci
	public ParametarLicitacijeDetalji Detalji = new ParametarLicitacijeDetalji();

	/**
	 * Every path stores the given value and returns true. The ranges and qualifiers only decide
	 * NazivIzabranogKvalifikatora: the matching qualifier's name, or null when none matches.
	 */
	public boolean PostaviVrednost(BigDecimal VrednostParametraNaSlajderu)
	{
		//proveri da li je vrednost u dozvoljenim opsezima
		if ((ListaOpsega != null && ListaOpsega.size() > 0))
		{
			for (ParametarLicitacijeOpseg o : ListaOpsega)
			{
				// compareTo returns only -1, 0 or 1, so this tests VrednostOd < value < VrednostDo
				// with both ends excluded: for a range 10 to 20, the values 10 and 20 fail and 15
				// passes. A null value or bound throws NullPointerException here.
				if ((VrednostParametraNaSlajderu.compareTo(o.VrednostOd) == 1) && (VrednostParametraNaSlajderu.compareTo(o.VrednostDo) == -1))
				{
					//ok
					VrednostParametra = VrednostParametraNaSlajderu;
					return true;
				}
			}
			// A value outside every range is stored just the same, and NazivIzabranogKvalifikatora
			// keeps whatever it held before, since this branch never touches it.
			VrednostParametra = VrednostParametraNaSlajderu;
			return true;
		}
		else
		{
			if ((ListaKvalifikatora != null && ListaKvalifikatora.size() > 0))
			{
				for (ParametarLicitacijeKvalifikator k : ListaKvalifikatora)
				{
					// The == test lets a null value match a qualifier whose value is null;
					// compareTo ignores scale, so 2.0 matches 2.00 where equals would not.
					if (k.VrednostKvalifikatora == VrednostParametraNaSlajderu
							|| (k.VrednostKvalifikatora != null && VrednostParametraNaSlajderu != null
									&& k.VrednostKvalifikatora.compareTo(VrednostParametraNaSlajderu) == 0))
					{
						VrednostParametra = VrednostParametraNaSlajderu;
						// The first matching qualifier in list order wins.
						NazivIzabranogKvalifikatora = k.NazivKvalifikatora;
						return true;
					}
				}

				VrednostParametra = VrednostParametraNaSlajderu;
				// Cleared so that a name from an earlier call does not stay attached to a value
				// that no longer matches any qualifier.
				NazivIzabranogKvalifikatora = null;
				return true;
			}
			else
			{
				//nema ni opsega ni kvalifikatora
				VrednostParametra = VrednostParametraNaSlajderu;
				return true;
			}
		}
	}
}
