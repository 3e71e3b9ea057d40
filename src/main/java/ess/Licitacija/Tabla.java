/*
 * Holds a board snapshot: the offer value, timing, own rank and ranking rows.
 */
package ess.Licitacija;

import java.util.ArrayList;

public class Tabla
{
	public boolean Prvorangirani;
	public double IzracunataVrednostPonude;
	public String VremePromene;
	public String Naziv;
	public long VremeDoZatvaranjaUmS;
	public int MinutPeriodaPocetak;
	public int MojRang;
	/**
	 * Starts as an empty list, so rows can be added without a null check.
	 */
	public ArrayList<TablaRangRed> Rang = new ArrayList<TablaRangRed>();
}
