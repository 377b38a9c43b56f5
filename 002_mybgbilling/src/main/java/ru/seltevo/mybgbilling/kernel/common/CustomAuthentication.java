/*
 * Declares an empty interface with no methods.
 */
package ru.seltevo.mybgbilling.kernel.common;

public interface CustomAuthentication {
}
