/*
 * Session-scoped bean that lists a contract's cards and exports one of them as a download. The
 * card list is an Expirable supplier with a 120-second lifetime. An export is served only for an
 * id found in that list. The exported file is renamed to the card title with ".pdf" appended and
 * passed to writeToOutput.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class ContractCardBean extends AbstractBean implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    @BGInject(module = false)
    private ContractCardService contractCardService;

    private Supplier<List<ContractCard>> contractCardList;

    @Override
    protected void init() throws BGException {
        super.init();
        // getContractId() is read on each load; after 120 seconds the list is loaded again.
        contractCardList = Expirable.asyncOf(() -> contractCardService.contractCardList(getContractId()), 120, TimeUnit.SECONDS);
    }

    public List<ContractCard> getContractCardList() throws BGException {
        return contractCardList.get();
    }

    /**
     * Only logs. An export therefore checks ids against the cached list, which can be up to 120
     * seconds old.
     */
    public void populate() throws BGException {
        logger.info("populate -> nothing");
    }

    public void exportContractCard(String contractCardId) throws BGException {

        // A blank id gets the same exception as an unknown one.
        if (Utils.isBlankString(contractCardId)) {
            throw new BGIllegalAccessException();
        }

        populate();
        // The match is exact and case-sensitive via equals, and the first matching card wins.
        ContractCard contractCard = contractCardList.get().stream()
                .filter( card -> card.getId().equals(contractCardId))
                .findFirst().orElse(null);
        if (contractCard == null) {
            // нет такого иддентифактора, не выводим
            throw new BGIllegalAccessException();
        }

        FileDto fileDto = contractCardService.contractCardExport(getContractId(), contractCardId);

        // приделываем расширение к FileDto#fileName
        StringBuilder fileName = new StringBuilder();
        // The name set by the service is replaced entirely. For example, a card titled "Contract"
        // is saved as "Contract.pdf".
        fileName.append(contractCard.getTitle());
        fileName.append(".pdf");
        fileDto.setFileName(fileName.toString());

        writeToOutput(fileDto, false);
    }

}
