/*
 * Board timing data for the catalogue-price auction, rebuilt on each board import.
 */
package ess.LicitacijaCatalogPrice;

public class TablaCataloguePrice
{
	public String VremePromene;
	public long VremeDoZatvaranjaUmS;
	public int MinutPeriodaPocetak;
}
