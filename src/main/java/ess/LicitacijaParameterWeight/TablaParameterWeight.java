/*
 * Plain holder of a ranking board's state. Only Rang is initialised, to an empty list, so rows can
 * be added without a null check while every other field keeps its Java default.
 */
package ess.LicitacijaParameterWeight;

import java.util.ArrayList;

public class TablaParameterWeight {

	public String Naziv;
	public int MojRang;
	public long VremeDoZatvaranjaUmS;
	public double IzracunataVrednostPonude;
	public boolean Prvorangirani;
	public int MinutPeriodaPocetak;
	public String VremePromene;
	public ArrayList<TablaRangRed> Rang = new ArrayList<TablaRangRed>();
}
