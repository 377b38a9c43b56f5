/*
 * Base for beans held in an explicit CDI conversation. init starts a long-running conversation
 * only while it is still transient, then runs the inherited init.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.enterprise.context.Conversation;
import jakarta.inject.Inject;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Предок для бинов с явным определением живучести сессии
 */
public abstract class AbstractConversationBean extends AbstractBean
{
    private static final long serialVersionUID = 1L;

    @Inject
    protected Conversation conversation;

    @Override
    protected void init()
            throws BGException
    {
        if (conversation.isTransient())
        {
            conversation.begin();
            // 5 * 60 * 1000 = 300000 ms, five minutes.
            conversation.setTimeout(5 * 60 * 1000);
        }

        super.init();
    }
}
