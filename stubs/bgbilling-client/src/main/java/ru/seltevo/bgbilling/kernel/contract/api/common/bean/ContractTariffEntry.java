/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;


/** A row of the contract's tariff list. */
public class ContractTariffEntry extends ContractTariff {

    private static final long serialVersionUID = 1L;

}
