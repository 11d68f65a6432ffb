/*
 * Callback contract whose single showcam method each implementer defines.
 */
package com.obbelia;

public interface UpdateCameraUi {
	public void showcam();
}
