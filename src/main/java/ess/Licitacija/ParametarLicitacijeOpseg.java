/*
 * One value range; PostaviVrednost treats VrednostOd and VrednostDo as exclusive bounds.
 */
package ess.Licitacija;

import java.math.BigDecimal;

public class ParametarLicitacijeOpseg
{
	public String NazivParametraLicitacije;
	public BigDecimal VrednostOd;
	public BigDecimal VrednostDo;
	public BigDecimal VrednostZaOpseg;
}
