/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import java.io.Serializable;
import java.util.List;

/** The outcome of compiling dynamic code: whether it compiled and the compiler's messages. */
public class CompilationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private List<String> messages;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
