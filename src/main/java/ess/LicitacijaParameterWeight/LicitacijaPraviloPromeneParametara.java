/*
 * Plain mutable holder of three public int fields with no logic or validation, so each starts at
 * zero.
 */
package ess.LicitacijaParameterWeight;

public class LicitacijaPraviloPromeneParametara {

  public int MinutPeriodaPocetak;
  public int MinutPeriodaKraj;
  public int MaksimalniBrojParametaraKojiSeMenjaju;
  
}
