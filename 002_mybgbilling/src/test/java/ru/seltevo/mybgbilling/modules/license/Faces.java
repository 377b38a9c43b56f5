package ru.seltevo.mybgbilling.modules.license;

import jakarta.faces.application.Application;
import jakarta.faces.application.ApplicationWrapper;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.context.FacesContextWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
 * The current FacesContext of a test: it keeps the messages the beans add (their texts, as the empty msg bundle
 * leaves them), and helpers to set injected fields and to make service ports from a handler.
 */
class Faces extends FacesContextWrapper {

    private final List<FacesMessage> messages = new ArrayList<>();

    Faces() {
        // The wrapped context is null, so any method not overridden here that delegates to it
        // throws NullPointerException.
        super(null);
        // Makes FacesContext.getCurrentInstance() on this thread return this context, so the beans
        // add their messages here. The last Faces created wins.
        setCurrentInstance(this);
    }

    @Override
    public void addMessage(String clientId, FacesMessage message) {
        // The client id is ignored, and messages keep the order they were added, so texts()
        // follows the order of the calls.
        messages.add(message);
    }

    @Override
    public Application getApplication() {
        return new ApplicationWrapper(null) {
            @Override
            public ResourceBundle getResourceBundle(FacesContext context, String name) {
                return new ListResourceBundle() {
                    @Override
                    protected Object[][] getContents() {
                        // No key is in this bundle.
                        return new Object[0][];
                    }
                };
            }
        };
    }

    /** The texts of the messages added so far. */
    List<String> texts() {
        // Gives the detail, not the summary, of each message.
        return messages.stream().map(FacesMessage::getDetail).collect(Collectors.toList());
    }

    /**
     * Walks from the target's class up to Object, so a private field of a superclass can be set.
     * The lowest class declaring the name wins. Throws NoSuchFieldException when no class declares
     * it.
     */
    static void set(Object target, String name, Object value) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static <T> T port(Class<T> service, InvocationHandler handler) {
        // The proxy implements only the given interface, and every call to it goes to the handler.
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, handler));
    }
}
