/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common.bean;

/** Why a subscription was suspended. */
public enum SubscriptionSuspendReason {
    user_refuse
}
