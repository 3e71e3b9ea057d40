/*
 * Plain record of a pair of bounds that PostaviVrednost treats as exclusive limits.
 */
package ess.LicitacijaParameterWeight;

import java.math.BigDecimal;

public class ParametarLicitacijeOpseg {
	
	public String NazivParametraLicitacije;
	public BigDecimal VrednostOd;
	public BigDecimal VrednostDo;
	public BigDecimal VrednostZaOpseg;
}
