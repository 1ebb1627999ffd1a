package mx.com.draledor.c.mainMenu;

import java.util.ArrayList;

import mx.com.draledor.R;

/**
 * Clase que implementa el menú de opciones para consultar reportes sobre las operaciones realizadas por un distribuidor.
 */
public class MenuReportesFragment extends AbstractMenuFragment {
	
	/** Constante asociada a la opción para ver los últimos movimientos. */
	public static final int OPCION_ULTIMOS_MOVIMIENTOS = 21;
	/** Constante asociada a la opción para ver un resumen de movimientos. */
	public static final int OPCION_RESUMEN_MOVIMIENTOS = 22;
	/** Constante asociada a la opción para consultar el estado de cuenta. */
	public static final int OPCION_ESTADO_DE_CUENTA = 23;
	/** Constante asociada a la opción para ver el reporte diario de ventas. */
	public static final int OPCION_DIARIO_VENTAS = 24;
	/** Constante asociada a la opción para ver el reporte diario de traspasos. */
	public static final int OPCION_DIARIO_TRASPASOS = 25;

	@Override
	protected int getIdFragment() {
		// This layout must hold every icon and label id used in getOpcionesMenu.
		return R.layout.fragment_menu_reportes;
	}

	@Override
	protected ArrayList<OpcionDeMenu> getOpcionesMenu() {
		// A new list is built on each call. The codes 21 to 25 do not overlap the network menu's
		// 31 to 34.
		ArrayList<OpcionDeMenu> opciones = new ArrayList<OpcionDeMenu>();
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuUltimosMovimientos, R.id.tvOpcionMenuUltimosMovimientos, OPCION_ULTIMOS_MOVIMIENTOS));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuResumenMovimientos, R.id.tvOpcionMenuResumenMovimientos, OPCION_RESUMEN_MOVIMIENTOS));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuEstadoDeCuenta, R.id.tvOpcionMenuEstadoDeCuenta, OPCION_ESTADO_DE_CUENTA));
		// The daily sales and transfers entries use the ReporteVentas and ReporteTraspasos view
		// ids, not names matching their constants.
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuReporteVentas, R.id.tvOpcionMenuReporteVentas, OPCION_DIARIO_VENTAS));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuReporteTraspasos, R.id.tvOpcionMenuReporteTraspasos, OPCION_DIARIO_TRASPASOS));
		return opciones;
	}
}
