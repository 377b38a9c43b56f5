/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common;

import java.io.Serializable;

/** A plugin of the billing server and whether it is on. */
public class PluginItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
