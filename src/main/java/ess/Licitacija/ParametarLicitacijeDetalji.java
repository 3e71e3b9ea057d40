/*
 * Keeps six display strings for a parameter and joins them into one multi-line text block.
 */
package ess.Licitacija;

public class ParametarLicitacijeDetalji
{
	public String MinVrednost;
	public String MaxVrednost;
	public String Opsezi;
	public String ObimPromene;
	public String MaxBrojPromena;
	public String Ponder;

	/**
	 * Each field starts as "-", so the formatted text shows a dash for anything never filled in.
	 */
	public ParametarLicitacijeDetalji()
	{
		MinVrednost = "-";
		MaxVrednost = "-";
		Opsezi = "-";
		ObimPromene = "-";
		MaxBrojPromena = "-";
		Ponder = "-";
	}

	/**
	 * Lines are separated by CRLF, and Opsezi is printed after MaxBrojPromena rather than in field
	 * order; the last line has no trailing separator.
	 */
	public String PreuzmiFormatiranoPoljeDetalja()
	{
		return "Minimalna vrednost: " + MinVrednost + "\r\n" + "Maksimalna vrednost: " + MaxVrednost + "\r\n" + "Obim promene: " + ObimPromene + "\r\n" + "Max. broj promena u teku\u0107em periodu: " + MaxBrojPromena + "\r\n" + "Predvi\u0111eni opsezi: " + Opsezi + "\r\n" + "Ponder: " + Ponder;
	}
}
