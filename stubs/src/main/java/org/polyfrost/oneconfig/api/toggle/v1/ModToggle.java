// Stand-in for OneConfig's ModToggle API: a mod's one on/off switch shown in OneConfig's mod list.
package org.polyfrost.oneconfig.api.toggle.v1;

public interface ModToggle {
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
