/*
 * Contract for components that report details through management and act on named values through
 * reload.
 */
package io.github.brivitro.actuator;

import java.util.Map;

/**
 * Reports a part of the application's settings and acts on it.
 */
public interface ManagementIndicator {

	Management management();

	Management reload(String name, Map values);
}
