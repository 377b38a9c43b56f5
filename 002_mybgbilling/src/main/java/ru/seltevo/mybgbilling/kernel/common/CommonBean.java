/*
 * Session-scoped bean that turns a billing user id into a display name, looking it up in a
 * UserInfo directory. That directory field is declared with @BGInject, not as module-specific.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class CommonBean
        implements Serializable
{
    private static final long serialVersionUID = 7794832284422496970L;

    @BGInject(type = UserInfo.class, module = false)
    private Directory<UserInfo> userInfoDirectory;


    /**
     * Id 0 returns a fixed label without touching the directory. An id the directory does not
     * return gives an empty string. A BGException from the lookup reaches the caller.
     */
    public String getUser(int userId) throws BGException {
        if(userId == 0)
            return "Сервер";

        final UserInfo user = userInfoDirectory.get(userId);

        if(user != null)
            return user.getName();
        else
            return "";
    }
}
