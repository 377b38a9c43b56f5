/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.voice.common.bean;

import ru.seltevo.common.model.IdTitle;

/** A kind of voice account. */
public class VoiceAccountType extends IdTitle {

    private static final long serialVersionUID = 1L;

}
