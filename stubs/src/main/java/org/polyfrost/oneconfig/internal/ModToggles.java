// Stand-in for OneConfig's mod list: finds each mod's ModToggle through META-INF/services, as a player flips it.
package org.polyfrost.oneconfig.internal;

import java.util.List;
import java.util.ServiceLoader;

import org.polyfrost.oneconfig.api.toggle.v1.ModToggle;

public final class ModToggles {
    private ModToggles() {
    }

    /** Every toggle a mod on the class path lists in META-INF/services, new instances each call. */
    public static List<ModToggle> all() {
        return ServiceLoader.load(ModToggle.class).stream().map(ServiceLoader.Provider::get).toList();
    }
}
