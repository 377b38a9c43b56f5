package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Named;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.FailedLoginException;

@Named
@ApplicationScoped
public class Utils extends CommonUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * Escape unicode symbols
     * @param buf buffer for result
     * @param value source string
     * @return the source string if nothing was escaped, otherwise the escaped string
     */
    public static String escapeXmlNotValid(StringBuilder buf, String value) {
        boolean escaped = false;
        buf.setLength(0);

        for (int j = 0; j < value.length(); j += Character.charCount(value.codePointAt(j))) {
            int code = value.codePointAt(j);
            if ((code >= 32 && code <= 55295) || code == 9 || code == 10 || code == 13 || (code >= 57344 && code <= 65533) || (code >= Character.MIN_SUPPLEMENTARY_CODE_POINT && code <= Character.MAX_CODE_POINT)) {
                if (escaped) {
                    buf.appendCodePoint(code);
                }
            } else {
                if (!escaped) {
                    escaped = true;
                    buf.append(value, 0, j);
                }
                buf.append("\\u");
                buf.append(String.format("%04x", code));
            }
        }
        if(!escaped) {
            return value;
        } else {
            return buf.toString();
        }
    }

    public static void main(String[] args){
        System.out.println(escapeXmlNotValid(new StringBuilder(), "действитель\u0001но символ \"\u0001\"."));
        System.out.println(escapeXmlNotValid(new StringBuilder(), "действително символ \"."));
    }

    /**
     * Generates a string containing digits, latin alphabet.
     *
     * @param length string length
     * @return random string of the required length
     */
    public static String randomString(int length) {
        String chars = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int charsLength = chars.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.appendCodePoint(chars.codePointAt(random.nextInt(charsLength)));
        }
        return sb.toString();
    }

    /**
     * Escape client id (PrimeFaces feature).
     *
     * @param id value for escaping
     * @return colons prefixed with a single backslash
     */
    public String escapeClientId(String id) {
        return id != null ? id.replaceAll(":", "\\\\:") : null;
    }

    /**
     * Escape client id (PrimeFaces feature).
     *
     * @param id value for escaping
     * @return colons prefixed with a double backslash
     */
    public String escapeClientId2(String id) {
        return id != null ? id.replaceAll(":", "\\\\\\\\:") : null;
    }

    /**
     * Fill List object with a range.
     *
     * @param min minimum range value
     * @param max maximum range value
     * @return Integer List
     */
    public List<Integer> integerRange(int min, int max) {
        List<Integer> result = new ArrayList<>(max - min);
        for (int i = min; i <= max; i++) {
            result.add(i);
        }
        return result;
    }

    /**
     * Format message in locale.
     * @param pattern pattern text
     * @param arg1 argument for formatting pattern text
     * @return formatted message
     */
    public String format(String pattern, Object arg1) {
        return MessageFormat.format(pattern, arg1);
    }

    /**
     * Format message in locale.
     * @param pattern pattern text
     * @param arg1 argument 1 for formatting pattern text
     * @param arg2 argument 2 for formatting pattern text
     * @return formatted message
     */
    public String format(String pattern, Object arg1, Object arg2) {
        return MessageFormat.format(pattern, arg1, arg2);
    }

    public String format(String pattern, Object arg1, Object arg2, Object arg3) {
        return MessageFormat.format(pattern, arg1, arg2, arg3);
    }

    public String getLoginFailureMsg() {
        String ret = getLoginFailureMsg0();
        if(ret != null) {
                FacesContext.getCurrentInstance().addMessage("username", new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", ret));
        }
        return ret;
    }

    private String getLoginFailureMsg0() {
        Exception exception = null;
        if(exception == null) {
            return null;
        }

        if (exception.getCause() instanceof AccountNotFoundException) {
            return exception.getCause().getLocalizedMessage();
        } else if (exception instanceof AccountNotFoundException) {
            return exception.getLocalizedMessage();
        } else if (exception.getCause() instanceof CredentialException) {
            return exception.getCause().getLocalizedMessage();
        } else if (exception instanceof CredentialException) {
            return exception.getLocalizedMessage();
        } else if (exception.getCause() instanceof FailedLoginException) {
            return exception.getCause().getLocalizedMessage();
        } else if (exception instanceof FailedLoginException) {
            return exception.getLocalizedMessage();
        } else {
            return exception.getLocalizedMessage();
        }
    }

    /**
     * Add error Faces Message in Faces Context (tags version).
     *
     * @param tag short message description
     * @param message long message description
     */
    public static void addTagErrorMessage(final FacesContext context, final String clientId, String tag, String message) {
        ResourceBundle rb = context.getApplication().getResourceBundle(context, "msg");
        if (tag != null && tag.length() > 0) {
            try {
                message = rb.getString(tag);
            } catch (MissingResourceException e1) {
                try {
                    message = rb.getString(message);
                } catch (MissingResourceException e2) {
                    // do nothing
                }
            }
        } else {
            try {
                message = rb.getString(message);
            } catch (MissingResourceException e) {
                // do nothing
            }
        }
        FacesMessage m = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", message);
        context.addMessage(clientId, m);
    }

    /**
     * Add error Faces Message in Faces Context.
     *
     * @param clientId message target Identifier
     * @param message message
     */
    public static void addErrorMessage(final FacesContext context, final String clientId, String message) {
        try {
            message = context.getApplication().getResourceBundle(context, "msg").getString(message);
        } catch (MissingResourceException e) {
            // do nothing
        }
        FacesMessage m = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", message);
        context.addMessage(clientId, m);
    }

    /**
     * Add error Faces Message in Faces Context with arguments support.
     *
     * @param clientId message target Identifier
     * @param message message with properties key
     * @param arguments message arguments
     */
    public static void addErrorMessage(final FacesContext context, final String clientId, String message, Object... arguments) {
        String pattern;
        try {
            pattern = context.getApplication().getResourceBundle(context, "msg").getString(message);
        } catch (MissingResourceException e) {
            pattern = message;
        }
        message = MessageFormat.format(pattern, arguments);
        FacesMessage m = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error Message", message);
        context.addMessage(clientId, m);
    }

    /**
     * Add info Faces Message in Faces Context.
     *
     * @param clientId message target Identifier
     * @param message message
     */
    public static void addInfoMessage(final FacesContext context, final String clientId, String message) {
        try {
            message = context.getApplication().getResourceBundle(context, "msg").getString(message);
        } catch (MissingResourceException e) {
            // do nothing
        }
        FacesMessage m = new FacesMessage(FacesMessage.SEVERITY_INFO, "Info Message", message);
        context.addMessage(clientId, m);
    }

    /**
     * Add info Faces Message in Faces Context with arguments support.
     *
     * @param clientId message target Identifier
     * @param message message with properties key
     * @param arguments message arguments
     */
    public static void addInfoMessage(final FacesContext context, final String clientId, String message, Object... arguments) {
        String pattern;
        try {
            pattern = context.getApplication().getResourceBundle(context, "msg").getString(message);
        } catch (MissingResourceException e) {
            pattern = message;
        }
        message = MessageFormat.format(pattern, arguments);
        FacesMessage m = new FacesMessage(FacesMessage.SEVERITY_INFO, "Info Message", message);
        context.addMessage(clientId, m);
    }

    /**
     * Find UI Component by Id in FacesContext UI Tree
     *
     * @param c start point
     * @param id target element identifier
     * @return the target component or null if component not found
     */
    public UIComponent findComponent(final UIComponent c, final String id) {
        if (id.equals(c.getId())) {
            return c;
        }
        Iterator<UIComponent> kids = c.getFacetsAndChildren();
        while (kids.hasNext()) {
            UIComponent found = findComponent(kids.next(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Object anyNotNull(Object arg1, Object arg2) {
        return anyNotNull0(arg1, arg2);
    }

    public Object anyNotNull(Object arg1, Object arg2, Object arg3) {
        return anyNotNull0(arg1, arg2, arg3);
    }

    public Object anyNotNull(Object arg1, Object arg2, Object arg3, Object arg4) {
        return anyNotNull0(arg1, arg2, arg3, arg4);
    }

    public Object anyNotNull(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return anyNotNull0(arg1, arg2, arg3, arg4, arg5);
    }

    private Object anyNotNull0(Object... args) {
        for (Object o : args) {
            if (o != null) {
                return o;
            }
        }
        return null;
    }
}
