/*
 * On every call, returns a new MyExceptionHandler built around the handler that the wrapped
 * factory makes, so each handler wraps the default one.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.faces.context.ExceptionHandler;
import jakarta.faces.context.ExceptionHandlerFactory;

/**
 * Puts MyExceptionHandler in front of the default handler (faces-config.xml).
 */
public class MyExceptionHandlerFactory extends ExceptionHandlerFactory {

    public MyExceptionHandlerFactory(ExceptionHandlerFactory wrapped) {
        super(wrapped);
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        return new MyExceptionHandler(getWrapped().getExceptionHandler());
    }
}
