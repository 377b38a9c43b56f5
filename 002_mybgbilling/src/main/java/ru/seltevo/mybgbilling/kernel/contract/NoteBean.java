/*
 * Loads the current contract's notes from ContractNoteService for a request-scoped page. The
 * getter loads them on first use, and later calls during the bean's lifetime reuse that list;
 * populate can be called directly to reload.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Named;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@RequestScoped
@BGInjection
public class NoteBean extends AbstractBean {

    private static final Logger logger = LogManager.getLogger();

    @BGInject(module = false)
    private ContractNoteService contractNoteService;

    private List<ContractNote> contractNoteList;

    public void populate() throws BGException {
        // The second argument is passed as true on every call.
        contractNoteList = contractNoteService.contractNoteList(getContractId(), true);
    }

    public List<ContractNote> getContractNoteList() throws BGException {
        // Null means not loaded yet. Any non-null result, even an empty list, is reused without
        // another service call.
        if (contractNoteList == null)
            populate();
        return contractNoteList;
    }

}
