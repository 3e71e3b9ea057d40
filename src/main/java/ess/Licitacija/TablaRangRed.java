/*
 * One ranking row; ZaFarbanje starts false for every new row.
 */
package ess.Licitacija;

public class TablaRangRed
{
	public int RedniBroj;
	public double IzracunataVrednostPonude;
	public int RangPonude;
	public boolean ZaFarbanje = false;
}
