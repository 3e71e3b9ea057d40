/*
 * Plain record of a named qualifier and the numeric value that PostaviVrednost matches to select
 * it.
 */
package ess.LicitacijaParameterWeight;

import java.math.BigDecimal;

public class ParametarLicitacijeKvalifikator {

  public String NazivParametraLicitacije;
  public String NazivKvalifikatora;
  public BigDecimal VrednostKvalifikatora;
}
