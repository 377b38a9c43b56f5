/*
 * Checks that a session-scoped subclass of AbstractBean survives Java serialization and that
 * autoPopulate on the restored copy calls populate exactly once. Page installs itself as the
 * current FacesContext. It offers an empty application map and a view in which only the id
 * sessionBean-populate finds a component, and release removes it again.
 */
package ru.seltevo.mybgbilling.kernel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.component.UIOutput;
import jakarta.faces.component.UIViewRoot;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.ExternalContextWrapper;
import jakarta.faces.context.FacesContextWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A session-scoped bean goes with its session when the server stores it, and still populates when it is read back. */
class AbstractBeanTest {

    @SessionScoped
    public static class SessionBean extends AbstractBean {
        /**
         * Counts populate calls; the test expects exactly one.
         */
        int populated;

        public void populate() {
            populated++;
        }
    }

    /** The current FacesContext of a page that asks sessionBean to populate. */
    static class Page extends FacesContextWrapper {
        private final Map<String, Object> applicationMap = new HashMap<>();

        Page() {
            // Wraps nothing, so any FacesContext method not overridden here fails if the code
            // under test calls it.
            super(null);
            // Makes this object the one that FacesContext.getCurrentInstance returns on this
            // thread.
            setCurrentInstance(this);
        }

        @Override
        public ExternalContext getExternalContext() {
            // Each call returns a new wrapper, but all of them share the single applicationMap
            // field.
            return new ExternalContextWrapper(null) {
                @Override
                public Map<String, Object> getApplicationMap() {
                    return applicationMap;
                }
            };
        }

        @Override
        public UIViewRoot getViewRoot() {
            return new UIViewRoot() {
                @Override
                public UIComponent findComponent(String id) {
                    // Only the id sessionBean-populate finds a component; every other id gives
                    // null.
                    return "sessionBean-populate".equals(id) ? new UIOutput() : null;
                }
            };
        }

        @Override
        public void release() {
            // Clears the thread's current instance so that later tests don't see this page.
            setCurrentInstance(null);
        }
    }

    @Test
    void storedSessionBeanIsReadBackAndPopulates() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Real Java serialization, so any field of the bean that can't be serialized fails the
            // test here.
            out.writeObject(new SessionBean());
        }
        SessionBean bean;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            bean = (SessionBean) in.readObject();
        }
        Page page = new Page();
        try {
            bean.autoPopulate();
        } finally {
            // Runs in finally so the current instance is cleared even when autoPopulate throws.
            page.release();
        }
        assertEquals(1, bean.populated);
    }
}
