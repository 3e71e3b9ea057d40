/*
 * Plain record of a change rule for a named parameter, keyed by its starting minute.
 */
package ess.Licitacija;

public class ParametarLicitacijePraviloPromene
{
	public int MinutPeriodaPocetak;
	public String NazivParametraLicitacije;
	public String SemaPromene;
	public double ObimPromene;
	public int MaksimalniBrojPromena;
}
