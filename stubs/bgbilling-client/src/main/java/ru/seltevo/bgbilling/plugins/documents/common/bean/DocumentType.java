/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.documents.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A kind of document. */
public class DocumentType extends IdTitle {

    private static final long serialVersionUID = 1L;
}
