package mx.com.draledor.c.activacion;

/**
 * Interface que define el método a implementar para validar datos de activación.
 */
public interface ValidadorDatosActivacion {
    /**
     * Returns true only when the entered activation data is acceptable.
     */
    public boolean validaDatos();
}
