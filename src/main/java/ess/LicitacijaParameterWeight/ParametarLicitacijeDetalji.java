/*
 * Holds display strings for a parameter's details and joins them into one labelled, multi-line
 * text.
 */
package ess.LicitacijaParameterWeight;

public class ParametarLicitacijeDetalji {

	public String MinVrednost;
	public String MaxVrednost;
	public String ObimPromene;
	public String MaxBrojPromena;
	public String Opsezi;
	public String Ponder;
	
	/**
	 * Every field starts as "-", so any field not filled in later shows a dash rather than "null"
	 * in the formatted text.
	 */
	public ParametarLicitacijeDetalji(){
		this.MinVrednost = "-";
		this.MaxVrednost = "-";
		this.Opsezi = "-";
		this.ObimPromene = "-";
		this.MaxBrojPromena = "-";
		this.Ponder = "-";
	}
	
	public String PreuzmiFormatiranoPoljeDetalja(){
		
		String detalj = "Minimalna vrednost: " + this.MinVrednost + "\r\n" + 
						"Maksimalna vrednost: " + this.MaxVrednost + "\r\n" + 
						"Obim promene: " + this.ObimPromene + "\r\n" + 
						"Max. broj promena u teku" + "\u0107" + "em periodu: " + this.MaxBrojPromena + "\r\n" + 
						"Predvi" + "\u0111" + "eni opsezi: " + this.Opsezi + "\r\n" + 
						"Ponder: " + this.Ponder;
		
		return detalj;
	}
}
