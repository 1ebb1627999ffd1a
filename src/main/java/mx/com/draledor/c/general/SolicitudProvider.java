/*
 * Declares one parameterless step that reports its outcome as a boolean.
 */
package mx.com.draledor.c.general;

public interface SolicitudProvider {
boolean backgroundMethod();
}
