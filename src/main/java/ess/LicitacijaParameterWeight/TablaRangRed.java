/*
 * Plain row of a ranking table; the constructor's assignment to ZaFarbanje matches the Java
 * default of false.
 */
package ess.LicitacijaParameterWeight;

public class TablaRangRed {
		
		public int RedniBroj;
		public double IzracunataVrednostPonude;
		public int RangPonude;
		public boolean ZaFarbanje;
		
		public TablaRangRed(){
			this.ZaFarbanje = false;
		}
}
