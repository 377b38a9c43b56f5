/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

/** Something with an integer id. */
public interface Id {

    int getId();
}
