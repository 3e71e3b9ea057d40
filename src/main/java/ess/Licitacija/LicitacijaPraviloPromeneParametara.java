/*
 * Holds a minute window and the most parameters that may change in it.
 */
package ess.Licitacija;

public class LicitacijaPraviloPromeneParametara
{
	public int MinutPeriodaPocetak;
	public int MinutPeriodaKraj;
	public int MaksimalniBrojParametaraKojiSeMenjaju;
}
