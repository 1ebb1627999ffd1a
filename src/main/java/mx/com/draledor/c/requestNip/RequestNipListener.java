/*
 * Receives the verified NIP; Serializable so it can travel in Bundles.
 */
package mx.com.draledor.c.requestNip;

import java.io.Serializable;

import mx.com.draledor.m.dataTypes.Nip;

public interface RequestNipListener extends Serializable {
	public abstract void setRequestedNip(Nip nip);
}
