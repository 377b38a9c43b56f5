/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;

/** Plugins of the server. */
@WebService
public interface PlugincfgService {

    List<PluginItem> getPlugins() throws BGException;

    PluginItem getPlugin(int id) throws BGException;
}
