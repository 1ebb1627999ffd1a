package mx.com.draledor.c.activacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mx.com.draledor.PruebaApp;
import mx.com.draledor.R;

public class ActivacionTest extends PruebaApp {

	@Test
	public void primerArranqueMuestraLaBienvenida() throws Exception {
		abre();

		pantalla(DecisionFragment.class);
		assertEquals(string(R.string.activacion_titulo_bienvenida), texto(R.id.tvTitulo));
		assertEquals(string(R.string.activacion_texto_bienvenida_01), texto(R.id.decision_text));
		assertEquals(string(R.string.activacion_boton_con_clave), texto(R.id.decision_opcion1));
		assertEquals(string(R.string.activacion_boton_sin_clave), texto(R.id.decision_opcion2));
		assertTrue(app.getSupportActionBar().isShowing());
	}
}
