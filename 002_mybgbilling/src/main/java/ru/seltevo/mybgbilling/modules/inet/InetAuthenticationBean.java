/*
 * Authenticates an Inet subscriber either by service login and password or by the client's IP
 * address, and on success stores the billing contract in the HTTP session under
 * "mybgbilling.contract". For IP mode, preprocess must run before login: it looks up an alive
 * session for the remote address, resolves and filters its contract, and remembers the result in
 * this session-scoped bean while prefilling the login form. loginByIp then trusts only that
 * remembered contract id. The fields contractId, contractTitle and findMillis are the state shared
 * between those two calls, and they also throttle repeated lookups.
 */
package ru.seltevo.mybgbilling.modules.inet;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetSessionLog;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.bgbilling.modules.inet.common.service.InetSessionService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.realm.AuthenticationBean;
import ru.seltevo.mybgbilling.kernel.realm.LoginBean;
import ru.seltevo.mybgbilling.kernel.realm.MyFailedLoginException;

@Named
@SessionScoped
@BGInjection
public class InetAuthenticationBean implements AuthenticationBean, Serializable
{
    private static final Logger logger = LogManager.getLogger();

    @Inject
    private MyApplicationBean application;
    @Inject
    private LoginBean loginBean;

    /**
     * Time in milliseconds of the last contract lookup by IP, or -1 when there is none or after a
     * successful IP login.
     */
    private long findMillis = -1;
    /**
     * -1 means no lookup yet or reset after login, 0 means the last lookup found no usable
     * contract, and a positive value is the contract found by IP.
     */
    private int contractId = -1;
    private String contractTitle;

    @Override   // Авторизация
    public void login(final HttpServletRequest request, final Configuration.AuthenticationMode mode, final int moduleId) throws BGException,
            LoginException, ServletException
    {
        // Only "ip" selects IP login; "login" and any other mode value fall through to login and
        // password.
        switch(mode.getMode())
        {
            case "ip":
                loginByIp(request, mode, moduleId);
                break;
            case "login":
            default:
                loginByLogin(request, mode, moduleId);
                break;
        }
    }

    // Авторизация по логинам
    private void loginByLogin(final HttpServletRequest request, final Configuration.AuthenticationMode mode, final int moduleId) throws BGException,
            LoginException, ServletException
    {
        String username = loginBean.getUsername();
        String password = loginBean.getPassword();

        logger.info("authentication by Inet login " + username);

        Date now = new Date();

        FacesContext context = FacesContext.getCurrentInstance();
        MySessionBean wsClientBean = MySessionBean.get(context);

        InetServService inetServService = wsClientBean.getPort(InetServService.class, moduleId);

        List<InetServ> inetServList = Utils.maskNull(
                inetServService.searchInetServ(username, null, 0, -1, null, null, null, true));

        InetServ inetServ = null;
        boolean authenticated = false;

        // Only services active now whose login matches ignoring case are considered. The loop
        // stops at the first one whose stored password is non-blank and equal to the given
        // password, compared case-sensitively. When none matches, inetServ keeps the last active
        // login match, so a wrong password yields MyFailedLoginException with that contract id
        // instead of AccountNotFoundException.
        for (InetServ s : inetServList)
        {
            if (TimeUtils.dateInRange(now, s.getDateFrom(), s.getDateTo()) && username.equalsIgnoreCase(s.getLogin()))
            {
                inetServ = s;

                if (!Utils.isBlankString(s.getPassword()) && password.equals(s.getPassword()))
                {
                    authenticated = true;
                    break;
                }
            }
        }

        if (inetServ == null)
            throw new AccountNotFoundException("Login not found");

        if (!authenticated)
        {
            Exception ex = new CredentialException("Login password incorrect");
            throw new MyFailedLoginException(null, inetServ.getContractId(), ex.getMessage(), ex);
        }

        // The contract service is requested with module id 0, not the Inet module id.
        ContractService contractService = wsClientBean.getPort(ContractService.class, 0);
        Contract contract = contractService.contractGet(inetServ.getContractId());

        // The filter rejects a contract only by returning Boolean.FALSE; TRUE or null accept it. A
        // rejected contract is then reported the same way as a missing one.
        if (mode.getFilter() != null)
        {
            if (Boolean.FALSE.equals(mode.getFilter().call(contract)))
                contract = null;
        }

        if (contract == null)
            throw new FailedLoginException("Contract not found");

        // авторизация пройдена, сохраняем договор в сессии
        request.getSession().setAttribute("mybgbilling.contract", contract);
    }

    /**
     * Only IP mode has preprocessing. BGException and UnknownHostException are logged and
     * swallowed so the login page still renders; other runtime exceptions still propagate.
     */
    @Override   // Предобработка для авторизации
    public void preprocess(HttpServletRequest request, Configuration.AuthenticationMode mode, int moduleId, LoginBean loginBean)
    {
        try
        {
            switch (mode.getMode())
            {
                case "ip":
                    preprocessIp(request, mode, moduleId, loginBean);
                    break;
                case "login":
                default:
                    break;
            }
        }
        catch (BGException | UnknownHostException ex)
        {
            logger.error(ex.getMessage(), ex);
        }
    }

    private void preprocessIp(HttpServletRequest request, Configuration.AuthenticationMode mode, int moduleId, LoginBean loginBean) throws BGException, UnknownHostException
    {
        FacesContext context = FacesContext.getCurrentInstance();

        // Cached results skip the remote lookup. For example, a failed lookup stored at time T and
        // a call at T+90 s gives 90000 < 120000, so the error is shown again without querying; at
        // T+150 s a new lookup runs. A found contract is reused for 240000 ms. contractId -1
        // matches neither branch and always searches.
        if (contractId == 0 && (System.currentTimeMillis() - findMillis < TimeUnit.MINUTES.toMillis(2)))
        // Не смогли определить договор, повторный поиск не раньше чем через 2 минуты
        {
            loginBean.setUsername(contractTitle);
            loginBean.setPassword("");
            ru.seltevo.mybgbilling.kernel.common.utils.Utils.addErrorMessage(context, null, "login.autoAuthError", "Договор не найден");
            return;
        }
        else if (contractId > 0 && (System.currentTimeMillis() - findMillis < TimeUnit.MINUTES.toMillis(4)))
        // Определили договор, повторный поиск не раньше чем через 4 минуты
        {
            loginBean.setUsername(contractTitle);
            // The asterisks only fill the form; loginByIp ignores the password and relies on
            // contractId.
            loginBean.setPassword("********");
            return;
        }
        String ip = application.getRemoteAddr(request);
        logger.info("authentication by Inet IP-address " + ip);

        // Пытаемся достать договор по IP-адресу
        MySessionBean wsClientBean = MySessionBean.get(context);
        InetSessionLog log = findSession(wsClientBean, moduleId, ip);

        // No alive session for this address, so the state records a failed lookup; findMillis is
        // left as it was.
        if(log == null) // Если не нашли договор, то логин заполнять бессмысленно
        {
            contractId = 0;
            contractTitle = "";
            loginBean.setUsername(contractTitle);
            loginBean.setPassword("");
            ru.seltevo.mybgbilling.kernel.common.utils.Utils.addErrorMessage(context, null, "login.autoAuthError", "Договор не найден");
        }
        else
        {
            ContractService contractService = wsClientBean.getPort(ContractService.class, 0);
            Contract contract = contractService.contractGet(log.getContractId());

            if(mode.getFilter() != null)
            {
                if (Boolean.FALSE.equals(mode.getFilter().call(contract)))
                    contract = null;
            }

            if(contract == null)
            {
                contractId = 0;
                contractTitle = "";
                loginBean.setUsername(contractTitle);
                loginBean.setPassword("");
                findMillis = System.currentTimeMillis();
                ru.seltevo.mybgbilling.kernel.common.utils.Utils.addErrorMessage(context, null, "login.autoAuthError", "Договор не найден");
            }
            else
            {
                // The contract title becomes the username shown on the form, and the timestamp
                // starts the 4-minute reuse window.
                contractId = contract.getId();
                contractTitle = contract.getTitle();
                findMillis = System.currentTimeMillis();
                loginBean.setUsername(contractTitle);
                loginBean.setPassword("********");
            }
        }
    }

    // находим активную сессию для данного адреса
    private InetSessionLog findSession(final MySessionBean wsClientBean, int moduleId, String ip) throws UnknownHostException, BGException {

        InetSessionService inetSessionService = wsClientBean.getPort(InetSessionService.class, moduleId);

        // Alive sessions are requested filtered by the IP string, and only the first page of 25 is
        // examined.
        Result<InetSessionLog> list = inetSessionService.inetSessionAliveList(null, null,
                null, null, ip, null, null, null, new Page(1, 25));

        if (list != null && list.getList() != null)
        {
            // Both addresses are compared as raw bytes. A malformed ip string makes
            // InetAddress.getByName throw UnknownHostException, which preprocess logs. The first
            // session whose bytes match and whose status is 1 is returned.
            byte[] address = InetAddress.getByName(ip).getAddress();

            for (InetSessionLog log : list.getList())
            {
                if (IpAddress.equals(log.getInetAddressBytes(), address) && log.getStatus() == 1)
                {
                    return log;
                }
            }
        }
        return null;
    }

    private void loginByIp(final HttpServletRequest request, final Configuration.AuthenticationMode mode, final int moduleId) throws BGException,
            LoginException, ServletException{
        logger.info("loginByIp");
        // Succeeds only after preprocess found a contract. An id of -1 (never searched or already
        // used) or 0 (not found) fails here.
        if (contractId <= 0)
        {
            throw new FailedLoginException("Contract not found");
        }
        FacesContext context = FacesContext.getCurrentInstance();
        MySessionBean wsClientBean = MySessionBean.get(context);
        ContractService contractService = wsClientBean.getPort(ContractService.class, 0);
        // The contract is fetched again by the remembered id; the mode filter was already applied
        // when that id was stored.
        Contract contract = contractService.contractGet(contractId);

        request.getSession().setAttribute("mybgbilling.contract", contract);

        // сбрасываем найденный договор
        contractId = -1;
        // After this reset, a second login without a new preprocess fails. The next preprocess
        // also queries again, because -1 matches neither cache branch.
        contractTitle = "";
        findMillis = -1;
    }
}
