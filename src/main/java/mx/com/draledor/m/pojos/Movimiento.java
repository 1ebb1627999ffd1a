package mx.com.draledor.m.pojos;

import java.io.Serializable;
import java.util.Date;

/**
 * Totals of one day (or of a period starting that day) and the balance it opened with.
 */
public class Movimiento implements Serializable {
	
	
	private static final long serialVersionUID = 6094523985716237460L;
	
	
	private Date fecha;
	private double compras;
	private double ventas;
	private double traspasos;
	private double traspasosPadre;
	private double comisiones;
	private double saldoInicial;
	
	public Movimiento() {}
	
	public Date getFecha() {
		return fecha;
	}
	
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	public double getCompras() {
		return compras;
	}
	
	public void setCompras(double compras) {
		this.compras = compras;
	}
	
	public double getVentas() {
		return ventas;
	}
	
	public void setVentas(double ventas) {
		this.ventas = ventas;
	}
	
	public double getTraspasos() {
		return traspasos;
	}
	
	public void setTraspasos(double traspasos) {
		this.traspasos = traspasos;
	}
	
	public double getTraspasosPadre() {
		return traspasosPadre;
	}
	
	public void setTraspasosPadre(double traspasosPadre) {
		this.traspasosPadre = traspasosPadre;
	}
	
	public double getComisiones() {
		return comisiones;
	}
	
	public void setComisiones(double comisiones) {
		this.comisiones = comisiones;
	}
	
	public double getSaldoInicial() {
		return saldoInicial;
	}
	
	public void setSaldoInicial(double saldoInicial) {
		this.saldoInicial = saldoInicial;
	}
	
	/**
	 * Purchases come in; sales, transfers to children and to the parent, and commissions go out.
	 */
	public double getSaldoFinal() {
		return saldoInicial + compras - ventas - traspasos - traspasosPadre - comisiones;
	}
	
	
}
