/*
 * A named qualifier value; PostaviVrednost matches the slider value against VrednostKvalifikatora
 * and copies NazivKvalifikatora.
 */
package ess.Licitacija;

import java.math.BigDecimal;

public class ParametarLicitacijeKvalifikator
{
	public String NazivParametraLicitacije;
	public String NazivKvalifikatora;
	public BigDecimal VrednostKvalifikatora;
}
