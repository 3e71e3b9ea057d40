/*
 * Plain mutable record of one parameter's change rule, with no defaults, so numbers start at zero
 * and strings at null.
 */
package ess.LicitacijaParameterWeight;

public class ParametarLicitacijePraviloPromene {

  public int MinutPeriodaPocetak;
  public String NazivParametraLicitacije;
  public String SemaPromene;
  public double ObimPromene;
  public int MaksimalniBrojPromena;
}
