/*
 * Request-scoped bean that gets the Rentsoft page source for the current contract. On init it
 * reads the rs_uri that RentsoftUrlHandler stored for the same request and wraps a call to the
 * billing RentsoftService, with the contract id and that URI, in an Async. getSource returns that
 * Async's result.
 */
package ru.seltevo.mybgbilling.modules.rentsoft;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Random;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.rentsoft.common.RentsoftService;
import ru.seltevo.common.function.Async;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@RequestScoped
@BGInjection
public class RentsoftBean
        extends AbstractBean
{
    private static final long serialVersionUID = -2778597351229165472L;
    private static final Random random = new Random();

    @Inject
    private RentsoftUrlHandler urlHandler;

    @BGInject
    private RentsoftService rentsoftService;

    /**
     * Drawn once per bean instance, so each request gets a fresh random id.
     */
    private final long rsId = Math.abs(random.nextLong());

    private Async<String> source;

    public long getRsId()
    {
        return rsId;
    }

    @Override
    protected void init()
            throws BGException
    {
        super.init();
        // This is null unless the handler saw an rs_uri parameter in this request and found the
        // rentsoft menu item.
        String rsUri = urlHandler.getRsUri();
        this.source = Async.of(() -> rentsoftService.source(getContractId(), rsUri));
    }

    public String getSource() throws BGException {
            return source.get();
    }
}
